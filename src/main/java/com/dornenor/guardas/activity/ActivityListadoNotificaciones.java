/*
 * Shows the notifications stored in the local SQLite table tblNotificaciones as a list, with the
 * highest _id first, and lets the user delete them from a toolbar action. Opening the screen
 * resets the "notificaciones" counter in the shared preference file to 0 and fixes weekAhead at
 * that moment. The delete action opens a dialog, the picked index goes to borrarDatos, and
 * borrarDatos reloads the list through iniciarElementos. Each load and each delete opens its own
 * database through SQLiteHelper and closes it when done.
 */
package com.dornenor.guardas.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.dornenor.guardas.R;
import com.dornenor.guardas.adapters.NotificationAdapter;
import com.dornenor.guardas.helpers.SQLiteHelper;
import com.dornenor.guardas.model.Notificacion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ActivityListadoNotificaciones extends AppCompatActivity {
    private ListView lista;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private Toolbar toolbar;
    private ActionBar mActionBar;
    private String userToken;
    private int idEquipo;
    /**
     * FechaRecibido is stored as "dd/MM/yyyy HH:mm" (FCMServiceMsg), which does not sort by date.
     * FECHA rearranges it to "yyyyMMdd HH:mm", and text made with sdf is compared against that.
     */
    private static final String FECHA = "substr(FechaRecibido,7,4)||substr(FechaRecibido,4,2)||substr(FechaRecibido,1,2)||substr(FechaRecibido,11)";
    /**
     * Builds text in the same "yyyyMMdd HH:mm" shape that FECHA makes from stored rows, so
     * comparing the two as text gives date order.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm");
    private Date weekAhead;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_listado_notificaciones);
        lista = (ListView)findViewById(R.id.listaNotificaciones);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mSharedPreferences = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
        // commit writes the zero at once rather than in the background, before the list loads.
        mEditor.putInt("notificaciones", 0);
        mEditor.commit();
        mActionBar.setTitle("Notificaciones");
        Calendar calendar = Calendar.getInstance();
        // Seven days ahead, into the next month or year when it comes to that.
        calendar.add(Calendar.DAY_OF_MONTH, 7);
        // Set once here, so a delete made long after the screen opened still measures from the
        // moment it opened.
        weekAhead = calendar.getTime();
        Bundle extras = getIntent().getExtras();
        // With no extras, idEquipo stays 0 and userToken stays null.
        if (extras != null){
            idEquipo = extras.getInt("idEquipo");
            userToken = extras.getString("userToken");
        }
        iniciarElementos();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notificaciones, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        if (id == R.id.action_delete){
            // The dialog ignores its argument, so null is passed.
            listDialog(null).show();
        }

        return super.onOptionsItemSelected(item);
    }

    public void iniciarElementos(){
        ArrayList<Notificacion> notificacions=new ArrayList<Notificacion>();
        SQLiteHelper dbHelper=new SQLiteHelper(getApplicationContext());
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        // Makes sure the table exists before it is queried; a table that already exists keeps its
        // own columns.
        final String tblNotificaciones = "CREATE TABLE IF NOT EXISTS tblNotificaciones(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, idTipo INT, Texto TEXT, FechaRecibido TEXT,idEquipo INT)";
        db.execSQL(tblNotificaciones);
        Log.e("COMPROBANDO1","COMPROBANDO11");
        if(db!=null) {
            Log.e("COMPROBANDO","COMPROBANDO");
            Cursor ca = db.rawQuery("select idTipo, Texto, FechaRecibido,idEquipo, tipoEquipo, _id from tblNotificaciones WHERE idEquipo='"+idEquipo+"' order by _id DESC", null);
            ca.close();
            // The rows in the list come from this query, which has no idEquipo condition, in
            // descending _id order.
            ca = db.rawQuery("select idTipo, Texto, FechaRecibido,idEquipo, tipoEquipo, _id from tblNotificaciones order by _id DESC", null);
            // On an empty table nothing is added, and the adapter is still set, so the list is
            // cleared.
            if (ca.getCount() > 0){
                if (ca.moveToFirst()){
                    do{
                        // Columns are read in the order 0, 2, 1, 3, 4, 5, so the date is passed
                        // before the text.
                        Notificacion notifi=new Notificacion(ca.getInt(0), ca.getString(2), ca.getString(1),
                                ca.getInt(3), ca.getInt(4), ca.getInt(5));
                        notificacions.add(notifi);
                    }while (ca.moveToNext());
                }
            }
            ca.close();
            db.close();
        }

        NotificationAdapter adaptador=new NotificationAdapter(this, notificacions);
        lista.setAdapter(adaptador);
    }

    /**
     * i is the index picked in R.array.borrado: 0 deletes everything, 1 deletes rows received
     * after the date in weekAhead, anything else keeps the seven newest rows.
     */
    public void borrarDatos(int i){
        SQLiteHelper dbHelper=new SQLiteHelper(getApplicationContext());
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        if(db!=null) {
            if(i==0) {
                db.execSQL("delete FROM tblNotificaciones");
                Log.e("COMPROBANDO","COMPROBANDO");
            }
            else if (i==1){
                // The comparison is between strings with >, so only rows later than the minute
                // weekAhead formats to are deleted, and a row equal to it stays.
                db.execSQL("delete FROM tblNotificaciones where "+FECHA+">?", new Object[]{sdf.format(weekAhead)});
            }
            else{
                // Keeps the seven highest _id values: with 10 rows the 3 lowest go, with 5 rows
                // nothing goes.
                db.execSQL("delete FROM tblNotificaciones WHERE _id not in (SELECT _id from tblNotificaciones order by _id DESC LIMIT 7)");
            }
            db.close();
            // Runs after close, so the reload opens its own connection and shows what is left.
            iniciarElementos();
        }

    }


    /**
     * Lists the entries of R.array.borrado; the position of the tapped entry is passed to
     * borrarDatos as its index.
     */
    public Dialog listDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Set the dialog title
        builder.setTitle(R.string.pick_option)
                // Specify the list array and the listener through which to receive callbacks when an item is picked
                .setItems(R.array.borrado, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        borrarDatos(which);
                    }
                });
        return builder.create();
    }
}
