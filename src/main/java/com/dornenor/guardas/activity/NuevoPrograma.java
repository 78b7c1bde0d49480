/*
 * Lets the user create a program for one of a device's irrigation units (UnidadRiego). onCreate
 * reads the device id and token from the intent, downloads the units into the list through the
 * DescargarUnidad task, and shows the current date and hour as the start. The date, hour and
 * duration rows open pickers or a dialog that write the shared fields anioI, mesI, diaI, horaI and
 * duracionTotal, and tapping a list row stores unidadId. Accept runs confirmarCrear, which checks
 * those fields and, after a yes, has GenerarProgramaAsincrono send them in a SOAP crearPeticion
 * call and report the server's answer.
 */
package com.dornenor.guardas.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dornenor.guardas.R;
import com.dornenor.guardas.adapters.NuevoProgUnidadAdapter;
import com.dornenor.guardas.app.EndPoints;
import com.dornenor.guardas.model.UnidadRiego;

import java.util.ArrayList;
import java.util.Calendar;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Activity que se dedica a mostrar toda la interfaz relativa a la creacion de un programa.
 * Se muestra una lista con las Unidades de Riego sobre las que podemos crear programas
 */

public class NuevoPrograma extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout linLayDuracion, linLayFecha, linLayHora, linLaySectores;
    private RelativeLayout relLayClickable;
    private TextView txtFIni, txtHInicio;
    private EditText edTxtNumProg;
    /**
     * duracionTotal is the total duration in minutes, set to durHora*60 by the duration dialog,
     * where durHora is the hour count typed. A duracionTotal of 0 means no duration yet and makes
     * confirmarCrear refuse.
     */
    private int duracionTotal=0, durHora=0;
    /**
     * The chosen start. mesI is 0-based like Calendar.MONTH (March is 2), and the start minute is
     * always 0 because only the hour is kept.
     */
    private int diaI,mesI,anioI,horaI,durHoraInd=0, durMinInd=0;
    private Button btnDuration;
    private ListView mValvulasListView;
    private TextView txtDuration;
    private int idHidrante;
    private String userToken;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Null until the first successful download. Row clicks index into it by position, so it must
     * be the same list the adapter shows.
     */
    private ArrayList<UnidadRiego> unidadesRiego;
    private NuevoProgUnidadAdapter nuevoProgAdapter;
    /**
     * Id of the tapped unit. 0 means nothing has been picked and makes confirmarCrear refuse.
     * Reloading the list does not clear it.
     */
    private int unidadId = 0;
    /**
     * Shared by both background tasks: each task creates and shows a new dialog here, and each
     * onPostExecute cancels whatever the field holds at that moment.
     */
    private ProgressDialog pDialog;
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nuevo_programa);

        // The launching intent must carry extras with idHid and userToken; without extras
        // getExtras returns null and this line throws.
        Bundle extras = getIntent().getExtras();
        idHidrante = extras.getInt("idHid");
        userToken = extras.getString("userToken");

        mValvulasListView = (ListView) findViewById(R.id.listViewNuevoProg);

        mValvulasListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight to unidadesRiego because the adapter is built from
                // that same list in DescargarUnidad.onPostExecute.
                unidadId = unidadesRiego.get(position).getId();
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayoutUdr);

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull reloads the units, and the task's onPostExecute stops the spinner
                        // whether the download succeeds or fails.
                        new DescargarUnidad().execute();
                    }
                }
        );

        Button btnAceptarProg = (Button) findViewById(R.id.btn_aceptarProgT);
        btnAceptarProg.setOnClickListener(this);
        Button btnCancelarProg = (Button) findViewById(R.id.btn_cancelarProgT);
        btnCancelarProg.setOnClickListener(this);

        // The same field is reused for all three tappable rows; only the listener registration
        // matters, and onClick tells the rows apart by view id.
        relLayClickable = (RelativeLayout) findViewById(R.id.relativeLayoutNuevProgDate);
        relLayClickable.setOnClickListener(this);

        relLayClickable = (RelativeLayout) findViewById(R.id.relativeLayoutNuevProgDuration);
        relLayClickable.setOnClickListener(this);

        relLayClickable = (RelativeLayout) findViewById(R.id.relativeLayoutNuevProgTime);
        relLayClickable.setOnClickListener(this);

        txtFIni = (TextView) findViewById(R.id.txt_fechaProgT);
        txtHInicio = (TextView) findViewById(R.id.txt_horaProgT);
        txtDuration = (TextView) findViewById(R.id.txt_tiempoTotalProgT);

        edTxtNumProg = (EditText) findViewById(R.id.editTextNumProg);

        // Fills the start fields from the current time before the two mostrar calls read them; at
        // 14:37, for example, the hour row shows 14:00.
        iniciarFechas();
        mostrarFechaInicio();
        mostrarHoraInicio();

        // The first unit download starts here, so the list is filled before any row can be tapped
        // to select a unit.
        new DescargarUnidad().execute();

        //Inicio toolbar
        setToolbar();

    }
    private void setToolbar(){
        Toolbar toolbar = (Toolbar)findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();

        // Enable the Up button
        if (ab != null) {
            ab.setHomeAsUpIndicator(R.drawable.ic_menu);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("Nuevo Programa");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //Fecha de inicio
            case R.id.relativeLayoutNuevProgDate:
                solicitarFechaInicio();
                break;

            //Duracion
            case R.id.relativeLayoutNuevProgDuration:
                // The positive button's listener is replaced after show(), when getButton returns
                // the real button. A tap then no longer dismisses the dialog by itself, and the
                // dialog closes only through cancel() below.
                final AlertDialog dialogoDuration = dialogDuration(null);
                dialogoDuration.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                dialogoDuration.show();
                Button btnAceptarDialog = dialogoDuration.getButton(AlertDialog.BUTTON_POSITIVE);
                btnAceptarDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reset first, so an entry that doesn't parse returns with duracionTotal
                        // at 0, and confirmarCrear refuses until a valid value is entered.
                        duracionTotal = 0;
                        EditText mEditHour = (EditText) dialogoDuration.findViewById(R.id.editTextHour);
                        EditText mEditMin = (EditText) dialogoDuration.findViewById(R.id.editTextMin);

                        //Sacar la duracion total
                        if (mEditHour.getText().toString().trim().length() == 0) {
                            durHora = 0;
                        } else {
                            try {
                                durHora=Integer.parseInt(mEditHour.getText().toString());
                            } catch (NumberFormatException e) {
                                Toast.makeText(NuevoPrograma.this, "La cantidad de horas no es válida", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        // Converts hours to minutes: typing 3 gives 180, shown as 3h.
                        duracionTotal = durHora*60;

                        txtDuration.setText(String.valueOf(durHora)+"h");

                        // Only a nonzero total closes the dialog. The row text is already updated
                        // either way, so 0h can be shown.
                        if (duracionTotal != 0){
                            dialogoDuration.cancel();
                        }
                        else {
                            Toast.makeText(NuevoPrograma.this, "La duracion total no puede ser 0", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                break;

            //Hora de inicio
            case R.id.relativeLayoutNuevProgTime:
                solicitarHoraInicio();
                break;

            case R.id.btn_aceptarProgT:
                confirmarCrear();
                break;

            case R.id.btn_cancelarProgT:
                finish();
                break;
        }
    }

    /**
     * Builds the duration dialog from dialog_duration_hour, which must contain editTextHour and
     * editTextMin; the Bundle argument is not read. The empty positive listener only makes the
     * button exist; onClick attaches the real handler after show().
     */
    public AlertDialog dialogDuration(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();

        builder.setView(inflater.inflate(R.layout.dialog_duration_hour, null))
                .setTitle("Duracion")
                // Add action buttons
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Hides the keyboard that the duration case forced visible, using the
                        // window of the activity's focused view, before cancelling.
                        InputMethodManager mgr = (InputMethodManager) NuevoPrograma.this.getSystemService(INPUT_METHOD_SERVICE);
                        mgr.hideSoftInputFromWindow(NuevoPrograma.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        dialog.cancel();
                    }
                });

        return builder.create();
    }

    /**
     * Only "yes" starts sending. Without a unit, without a duration or with a start already past,
     * a message says so and nothing is asked or sent.
     */
    private void confirmarCrear(){
        // The checks run in this order and only the first failure is reported: unit, then
        // duration, then start time. compararFechas() > 0 means the current moment is later than
        // the chosen start.
        String aviso = unidadId == 0 ? "Seleccione una unidad de riego"
                : duracionTotal == 0 ? "La duracion total no puede ser 0"
                : compararFechas() > 0 ? "La fecha de inicio ya ha pasado" : null;
        if (aviso != null) {
            Toast.makeText(this, aviso, Toast.LENGTH_LONG).show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.confirmar));
        builder.setMessage(getResources().getString(R.string.deseaCrearRiegos));
        builder.setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sending starts only from this button; No just dismisses the dialog.
                iniciarEnvioPrograma();
            }
        });
        builder.setNegativeButton(getResources().getString(android.R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Minutes are not kept, so the default start is the current hour at minute 0. Left unchanged,
     * that start fails the past-start check once the first minute of the hour is over.
     */
    private void iniciarFechas(){
        final Calendar c = Calendar.getInstance();
        diaI = c.get(Calendar.DAY_OF_MONTH);
        mesI = c.get(Calendar.MONTH);
        anioI = c.get(Calendar.YEAR);
        horaI = c.get(Calendar.HOUR_OF_DAY);
    }

    private void solicitarFechaInicio(){
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int anio, int mes, int dia) {

                anioI = anio;
                mesI = mes;
                diaI = dia;
                mostrarFechaInicio();
            }
        };

        // Opens on the stored date, so reopening shows the last choice. The listener receives a
        // 0-based month, like mesI.
        DatePickerDialog recogerFecha = new DatePickerDialog(this, listener, anioI, mesI, diaI);
        recogerFecha.show();
    }

    private void solicitarHoraInicio(){
        TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet (TimePicker timePicker,int hora, int minuto){

                // The picked minute is dropped, so the start always falls on the hour.
                horaI = hora;
                mostrarHoraInicio();
            }
        };

        // A 24-hour picker preset to horaI and minute 0.
        TimePickerDialog recogerHora = new TimePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, listener, horaI, 0, true);
        recogerHora.show();
    }

    //Muestra las fechas que se hayan seleccionado y cambiado en el frontend
    private void mostrarFechaInicio(){
        // mesI+1 turns the 0-based month into the usual number, so mesI 2 prints as 3. Day and
        // month are not zero-padded.
        txtFIni.setText(diaI+"/"+(mesI+1)+"/"+anioI);
    }
    private void mostrarHoraInicio(){
        // Pads to two digits by keeping the last two characters of "0"+horaI: 7 gives "07", and 14
        // gives "014" cut to "14"; then ":00" is appended.
        txtHInicio.setText(("0"+horaI).substring(("0"+horaI).length()-2, ("0"+horaI).length())+":00");
    }

    //Compara la fecha actual con la introducida (devuelve -1 si la introducida es posterior, 1 si es anterior y 0 si es igual)
    private int compararFechas(){
        // calFecha2 starts as now and only year, month, day, hour and minute are overwritten, so
        // its seconds and milliseconds come from now. With now at 10:20 and a chosen start of
        // 10:00, the result is positive.
        Calendar calFecha1 = Calendar.getInstance();
        Calendar calFecha2 = Calendar.getInstance();

        calFecha2.set(anioI,mesI,diaI,horaI,0);

        return calFecha1.compareTo(calFecha2);
    }

    private boolean comparar5min(){
        Calendar calFecha1 = Calendar.getInstance();
        Calendar calFecha2 = Calendar.getInstance();
        calFecha2.set(anioI,mesI,diaI,horaI,0);
        // Returns true when the chosen start is not later than five minutes from now: with now at
        // 10:57, a start of 11:00 gives true and a start of 12:00 gives false.
        calFecha1.add(Calendar.MINUTE,5);

        boolean respuesta = true;

        respuesta = calFecha2.after(calFecha1);

        return !respuesta;
    }

    private class GenerarProgramaAsincrono extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... param) {

            // Runs the blocking SOAP call off the UI thread; onPostExecute interprets the returned
            // string.
            String respuesta = generarProgramas();

            return respuesta;
        }

        @Override
        protected void onPostExecute(String response) {
            // Closes the progress dialog shown by iniciarEnvioPrograma before any result is
            // displayed.
            pDialog.cancel();
            AlertDialog.Builder builder = new AlertDialog.Builder(NuevoPrograma.this);
            builder.setTitle("Informacion");


            // "0" covers both a server answer of 0 and any exception in generarProgramas, which
            // turns failures into that value. These result dialogs are not cancelable, so only
            // their buttons close them.
            if(response.equals("0")){
                builder.setMessage(getResources().getString(R.string.programasCreadosError)).setCancelable(false)
                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                            }
                        })
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });

                //Creamos el dialog y lo mostramos
                AlertDialog alert = builder.create();
                alert.setCancelable(false);
                alert.show();
            }
            else if (response.equals("-2")){
                builder.setMessage(getResources().getString(R.string.programasCreadosSolape)).setCancelable(false)
                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                            }
                        })
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });

                //Creamos el dialog y lo mostramos
                AlertDialog alert = builder.create();
                alert.setCancelable(false);
                alert.show();
            }
            else if (response.equals("-1")){
                builder.setMessage("No se ha podido crear la peticion").setCancelable(false)
                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {

                            }
                        })
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });

                //Creamos el dialog y lo mostramos
                AlertDialog alert = builder.create();
                alert.setCancelable(false);
                alert.show();
            }
            else {
                // Any other string counts as success and only shows a toast; the form stays open
                // with its values.
                Toast.makeText(NuevoPrograma.this, getResources().getString(R.string.programasCreados), Toast.LENGTH_LONG).show();
            }

        }
    }

    private void iniciarEnvioPrograma(){
        // Shown before execute and not cancelable, so the user cannot use the form while the
        // request runs; GenerarProgramaAsincrono cancels it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Enviando programa, espere...");
        pDialog.setCancelable(false);
        pDialog.setIndeterminate(false);
        pDialog.show();
        GenerarProgramaAsincrono progAsincrono = new GenerarProgramaAsincrono();
        progAsincrono.execute();
    }

    //Funcion que va a generar los riegos
    private String generarProgramas() {
        final String NAMESPACE = "dornenor.guardas/";
        final String URL = EndPoints.getBaseUrl();
        final String METHOD_NAME = "crearPeticion";
        final String SOAP_ACTION = "dornenor.guardas/crearPeticion";

        SoapObject request;
        SoapSerializationEnvelope envelope;

        request = new SoapObject(NAMESPACE, METHOD_NAME);
        // Sends the field values as they are when the task runs: the month goes out 1-based
        // (mesI+1) and the duration in minutes.
        request.addProperty("idUriego",unidadId);
        request.addProperty("yearI",anioI);
        request.addProperty("mesI",mesI+1);
        request.addProperty("diaI",diaI);
        request.addProperty("horaI",horaI);
        request.addProperty("duration",duracionTotal);
        request.addProperty("userToken",userToken);

        Log.e("VALORES", String.valueOf(unidadId));
        Log.e("VALORES", String.valueOf(anioI));
        Log.e("VALORES", String.valueOf(mesI+1));
        Log.e("VALORES", String.valueOf(diaI));
        Log.e("VALORES", String.valueOf(horaI));
        Log.e("VALORES", String.valueOf(duracionTotal));

        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet makes ksoap2 encode the request in the style .NET web services expect;
        // descargarUnidad builds its envelope the same way.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

        String respuesta = "";

        try {
            androidHttpTransport.call(SOAP_ACTION, envelope);
            // A primitive reply is expected. Any other reply type throws a ClassCastException and,
            // like a network error, ends as "0".
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

            respuesta = response.toString();

        } catch (Exception exception) {
            Log.e("ERROR", exception.getClass().getName() + " " + exception.getMessage());
            respuesta = "0";
        }

        return respuesta;
    }

    //Descargar las unidades buscadas desde el servicio web
    public ArrayList<UnidadRiego> descargarUnidad() {
        Log.e("DESCARGANDO", "DESCARGANDO");
        ArrayList<UnidadRiego> listaUnidades = new ArrayList<>();

        final String NAMESPACE = "dornenor.guardas/";
        final String URL = EndPoints.getBaseUrl();
        final String METHOD_NAME = "getUriegos";
        final String SOAP_ACTION = "dornenor.guardas/getUriegos";

        SoapObject request;
        SoapSerializationEnvelope envelope;
        request = new SoapObject(NAMESPACE, METHOD_NAME);
        // Asks the getUriegos operation for the units of the device id received in the intent.
        request.addProperty("idHidrante",idHidrante);
        request.addProperty("userToken", userToken);

        Log.e("idHidrante", String.valueOf(idHidrante));

        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

        try {
            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapObject response = (SoapObject)envelope.getResponse();
            int cantidad = response.getPropertyCount();

            // Each child of the reply is a unit object read by position: property 0 is parsed as
            // the int id, and properties 1 to 3 are passed as strings to UnidadRiego in that
            // order.
            for(int i=0;i<cantidad;i++){
                SoapObject respuesta = (SoapObject) response.getProperty(i);
                // A non-numeric id throws here, and the whole download counts as failed.
                listaUnidades.add(new UnidadRiego(Integer.parseInt(respuesta.getProperty(0).toString()),(respuesta.getProperty(1).toString()), (respuesta.getProperty(2).toString()), (respuesta.getPropertyAsString(3))));
                Log.e("NOMBRE",respuesta.getProperty(1).toString());
            }

        } catch (Exception exception) {
            Log.e("ERROR", exception.getClass().getName() + " " + exception.getMessage());
            // A failed download returns null, not the units read before the error.
            return null;
        }

        // An empty reply yields an empty list, which onPostExecute shows as an empty list rather
        // than as an error.
        return listaUnidades;
    }

    private class DescargarUnidad extends AsyncTask<Void, Void, ArrayList<UnidadRiego>> {

        @Override
        protected void onPreExecute() {
            // Overwrites pDialog, which GenerarProgramaAsincrono also uses.
            pDialog = new ProgressDialog(NuevoPrograma.this);
            pDialog.setMessage("Descargando unidades. Espere...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected ArrayList<UnidadRiego> doInBackground(Void... params) {

            ArrayList<UnidadRiego> respuesta = descargarUnidad();

            return respuesta;
        }

        @Override
        protected void onPostExecute(ArrayList<UnidadRiego> response) {
            pDialog.cancel();
            // A failed download keeps the list as it was and says so.
            if (response == null) {
                mSwipeRefreshLayout.setRefreshing(false);
                Toast.makeText(NuevoPrograma.this, "Ha habido un error al consultar los datos, vuelva a intentarlo", Toast.LENGTH_LONG).show();
                return;
            }
            // Replaces the list and builds a new adapter each time, so the positions the click
            // listener uses refer to the latest download.
            unidadesRiego = response;
            nuevoProgAdapter = new NuevoProgUnidadAdapter(NuevoPrograma.this, unidadesRiego);
            mValvulasListView.setAdapter(nuevoProgAdapter);
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }
}
