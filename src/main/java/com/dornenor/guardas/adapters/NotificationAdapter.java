/*
 * Lists stored notifications, each showing its received date, its message and an icon chosen by
 * type. The delete button removes the notification's row from the local SQLite table. It then asks
 * the hosting ActivityListadoNotificaciones to rebuild its elements. Tapping a row returns that
 * notification's idEquipo, tipoEquipo and fechaRecibida to the caller as an OK result and closes
 * the activity.
 */
package com.dornenor.guardas.adapters;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornenor.guardas.R;
import com.dornenor.guardas.activity.ActivityListadoNotificaciones;
import com.dornenor.guardas.helpers.SQLiteHelper;
import com.dornenor.guardas.model.Notificacion;

import java.util.ArrayList;

public class NotificationAdapter extends ArrayAdapter<Notificacion> {

    private Activity contexto;
    private ArrayList<Notificacion> notificaciones;
    private int idEquipo;
    private ActivityListadoNotificaciones activity;


    public NotificationAdapter(Activity context, ArrayList<Notificacion> notificaciones)
    {
        super(context, R.layout.list_view_item_notificacion, notificaciones);
        contexto = context;
        this.notificaciones = notificaciones;
        // The cast throws ClassCastException if any other kind of Activity is passed in.
        activity = (ActivityListadoNotificaciones) context;
    }

    static class ViewHolder {
        protected TextView txtMensaje;
        protected TextView txtFecha;
        protected ImageButton imgBtnDelete;
        protected ImageButton imgBtnType;
        protected LinearLayout linLayNotif;
    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View item = convertView;
        ViewHolder holder;

        final Notificacion notificacion = notificaciones.get(position);

        if(item == null)
        {
            holder = new ViewHolder();
            LayoutInflater inflater = contexto.getLayoutInflater();
            item = inflater.inflate(R.layout.list_view_item_notificacion, null);

            // Obtiene una referencia de rótulo de TextView
            holder.txtFecha = (TextView) item.findViewById(R.id.txtNotRecibida);
            holder.txtMensaje = (TextView) item.findViewById(R.id.txtNotMensaje);
            holder.imgBtnDelete = (ImageButton) item.findViewById(R.id.imageButtonDelete);
            holder.linLayNotif = (LinearLayout) item.findViewById(R.id.linearLayoutNotificaciones);
            holder.imgBtnType = (ImageButton) item.findViewById(R.id.imageButtonNotifType);
            item.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) item.getTag();
        }

        holder.txtFecha.setText("Recibido: " + notificacion.fechaRecibida);

        // Type 1 gets the pressure icon; every other idTipo falls back to the battery icon.
        if(notificacion.idTipo==1){
            holder.imgBtnType.setImageResource(R.drawable.ic_pressure_notif);
        } else {
            holder.imgBtnType.setImageResource(R.drawable.ic_battery_notif);
        }

        // Allows wrapping so that long messages show in full.
        holder.txtMensaje.setSingleLine(false);
        holder.txtMensaje.setText(notificacion.mensaje);

        holder.imgBtnDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each click opens a new helper and a writable database, and closes the database
                // after the delete. If the database is null, nothing is deleted, but the list is
                // still rebuilt and the toast is still shown.
                SQLiteHelper helper = new SQLiteHelper(contexto.getApplicationContext());
                SQLiteDatabase db = helper.getWritableDatabase();
        
                if(db != null) {
                    String cmd = "delete FROM tblNotificaciones WHERE _id = " + notificacion.id;

                    db.execSQL(cmd);

                    db.close();
                }
                // The list refreshes through this activity rebuild; the adapter does not remove
                // the item from its own list.
                activity.iniciarElementos();
                Toast.makeText(contexto, "Notificacion borrada", Toast.LENGTH_SHORT).show();
            }
        });

       // Shadows the activity field with a plain Activity. The row click below needs only
       // setResult and finish.
       final Activity activity = contexto;

        holder.linLayNotif.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                // Reads the item by position when the click happens, from the list this adapter
                // shares with its caller.
                intent.putExtra("idEquipo", notificaciones.get(position).idEquipo);
                intent.putExtra("tipo", notificaciones.get(position).tipoEquipo);
                intent.putExtra("fecha", notificaciones.get(position).fechaRecibida);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });

        return item;
    }

}
