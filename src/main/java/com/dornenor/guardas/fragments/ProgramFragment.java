/*
 * Lets the user build one program for a hydrant and send it, and open or close single valves,
 * through SOAP calls to the server at EndPoints.getBaseUrl(). The hydrant id and user token come
 * from the arguments set by newInstance and go into every request. Valves are fetched by
 * DescargarValvulas on swipe or on the reload menu item and bound to the new-program list, where
 * tapping a row picks the valve id. Date, time, duration and program-number pickers write into
 * fields that the text views mirror, and the accept button runs a confirmation, then
 * GenerarProgramaAsincrono, whose string reply selects the dialog or toast shown. Each background
 * task puts its own ProgressDialog into the shared pDialog field and cancels it when it finishes.
 */
package com.dornenor.guardas.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dornenor.guardas.R;
import com.dornenor.guardas.adapters.ManualAdapter;
import com.dornenor.guardas.adapters.NuevoProgAdapter;
import com.dornenor.guardas.app.EndPoints;
import com.dornenor.guardas.model.Valvula;

import java.util.ArrayList;
import java.util.Calendar;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ProgramFragment extends Fragment {

    /**
     * Builds the fragment with the hydrant id and token stored under "idHid" and "userToken";
     * onCreate reads those same keys back, so the fragment must be created through this method or
     * onCreate has no arguments to read.
     */
    public static ProgramFragment newInstance(int idHidrante, String userToken) {
        ProgramFragment fragment = new ProgramFragment();
        Bundle bundleArgs = new Bundle();
        bundleArgs.putInt("idHid", idHidrante);
        bundleArgs.putString("userToken", userToken);
        fragment.setArguments(bundleArgs);
        return fragment;
    }

    /**
     * hydrantId and userToken are copied from the arguments in onCreate and sent in every SOAP
     * request.
     */
    private int hydrantId;
    private String userToken;
    /**
     * valvulaId stays 0 until a row of the new-program list is tapped; generarProgramas sends
     * whatever value it holds at that moment.
     */
    private int valvulaId = 0;
    /**
     * idProg holds the number typed in the program-number dialog; iniciarEnvioPrograma reads the
     * number back from txtNumProg's text into numProg rather than from this field.
     */
    private int idProg;
    /**
     * pDialog is shared: each task stores a new ProgressDialog here and later cancels whatever
     * this field holds at that time, so starting one task while another runs replaces the
     * reference.
     */
    private ProgressDialog pDialog;
    /**
     * valvulas is the list last returned by a successful download; the new-program adapter is
     * built over this same list, so list positions index it directly.
     */
    private ArrayList<Valvula> valvulas;
    private ManualAdapter manualAdapter;
    private NuevoProgAdapter nuevoProgAdapter;
    private ListView mValvulasListView, mNuevoProgListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Switch mSwitch;
    private RelativeLayout relLayDuration, relLayClickable, relLayNumProg, relLayManualProg;
    private LinearLayout linLayValvList, linLayFecha, linLaySectores, linLayHora, linLayDuracion;

    /**
     * The start fields keep the Calendar convention: mesI is zero-based (0 for January) and horaI
     * runs 0 to 23. durHora and durMin hold the last parsed duration parts.
     */
    private int durHora = 0;
    private int durMin = 0;
    private int horaI;
    private int minI;
    private int anioI;
    private int mesI;
    private int diaI;
    /**
     * idValvula and orden are set by ejecutarManiobra on the UI thread and read by enviarManiobra
     * on the worker thread.
     */
    private int idValvula;
    private int orden;
    private int numProg = 0;

    /**
     * duracionTotal is the duration in minutes, durHora*60 + durMin, and is sent to the server as
     * "duration".
     */
    private int duracionTotal = 0;
    private TextView txtFIni, txtHInicio, txtDuration, txtNumProg;

    private SharedPreferences mSharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mSharedPreferences = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // setHasOptionsMenu(true) is what makes onCreateOptionsMenu run, which adds the reload
        // item handled in onOptionsItemSelected.
        setHasOptionsMenu(true);

        hydrantId = getArguments().getInt("idHid");
        userToken = getArguments().getString("userToken");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_recarga, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_reload){
            // A new task instance is created for each run, since an AsyncTask can be executed only
            // once.
            DescargarValvulas tarea = new DescargarValvulas();
            tarea.execute();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.program_fragment, container, false);
        relLayManualProg = (RelativeLayout) rootView.findViewById(R.id.RelativeLayoutManualProg);

        /* Elementos del layout nuevo reigo */
        txtNumProg = (TextView)rootView.findViewById(R.id.textViewNumProg);

        mSwipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.fragmentManualSwipeRefreshLayout);
        // Pull-to-refresh runs the same download as the reload menu item; the spinner is stopped
        // in DescargarValvulas.onPostExecute on both success and failure.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                DescargarValvulas tarea = new DescargarValvulas();
                tarea.execute();
            }
        });

        mValvulasListView = (ListView)rootView.findViewById(R.id.listViewValvulas);

        mNuevoProgListView = (ListView)rootView.findViewById(R.id.listViewNuevoProg);
        mNuevoProgListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                // Relies on the adapter having been built over valvulas, so the tapped position
                // picks the matching valve; the chosen id is only stored until the program is
                // sent.
                valvulaId = valvulas.get(position).getId();
            }
        });

        Button btnAceptarProg = (Button)rootView.findViewById(R.id.btn_aceptarProgT);
        btnAceptarProg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the send chain: confirmarCrear asks first, and only its "yes" button
                // reaches iniciarEnvioPrograma.
                confirmarCrear();
            }
        });

        Button btnCancelProg = (Button)rootView.findViewById(R.id.btn_cancelarProgT);
        btnCancelProg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // relLayClickable is reused: it first holds the date row and later the time row, and each
        // row keeps its own listener because the listener is attached before the field is
        // reassigned.
        relLayClickable = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutNuevProgDate);
        relLayClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                solicitarFechaInicio();
            }
        });

        relLayNumProg = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutNumProg);
        relLayNumProg.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                AlertDialog dialogoNumProg = dialogNumProg(null);
                // Requests a visible soft keyboard so the number field can be typed into right
                // away.
                dialogoNumProg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                dialogoNumProg.show();
                // The positive button gets a View listener after show(), because getButton returns
                // the button only once the dialog is shown, and replacing it this way stops the
                // dialog closing by itself; it closes only through cancel() below.
                dialogoNumProg.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reset before parsing, so a blank or unreadable field leaves 0 and keeps
                        // the dialog open.
                        idProg = 0;
                        EditText numEdit = (EditText) dialogoNumProg.findViewById(R.id.editTextNumProg);
                        if(numEdit.getText().toString().trim().length() == 0){
                            idProg = 0;
                        }
                        else {
                            try {
                                idProg = Integer.parseInt(numEdit.getText().toString());
                            } catch (NumberFormatException e) {
                                idProg = 0;
                            }
                        }
                        // txtNumProg shows the parsed value even when it is 0, and
                        // iniciarEnvioPrograma later parses this text into numProg.
                        txtNumProg.setText(String.valueOf(idProg));

                        // E.g. "12" gives idProg 12 and closes the dialog; "", "abc" or "0" give 0
                        // and leave it open with the toast.
                        if(idProg != 0)
                            dialogoNumProg.cancel();
                        else{
                            Toast.makeText(getActivity(), "La duracion total no puede ser 0", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        relLayDuration = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutNuevProgDuration);
        relLayDuration.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                AlertDialog dialogoDuration = dialogDuration(null);
                dialogoDuration.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                dialogoDuration.show();
                // Same deferred listener as the program-number dialog, so rejected input keeps the
                // dialog open.
                dialogoDuration.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reset first; a rejected entry returns before the sum below, leaving
                        // duracionTotal at 0.
                        duracionTotal = 0;
                        EditText durHEdit = (EditText) dialogoDuration.findViewById(R.id.editTextHour);
                        EditText durMEdit = (EditText) dialogoDuration.findViewById(R.id.editTextMin);
                        if(durHEdit.getText().toString().trim().length() == 0){
                            durHora = 0;
                        }
                        else{
                            try {
                                // A failing hour value returns here, before the minutes field is
                                // read.
                                durHora = Integer.parseInt(durHEdit.getText().toString());
                            } catch (NumberFormatException e) {
                                Toast.makeText(getActivity(), "La cantidad de horas no es válida", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        if(durMEdit.getText().toString().trim().length() == 0){
                            durMin = 0;
                        }
                        else {
                            // A value above 59, or of more than two digits, only shows the toast and
                            // keeps the dialog open.
                            if (durMEdit.getText().toString().length() > 2 || Integer.parseInt(durMEdit.getText().toString()) > 59){
                                Toast.makeText(getActivity(), "La cantidad de minutos ha de ser menor que 60", Toast.LENGTH_LONG).show();
                                return;
                            }
                            else{
                                durMin = Integer.parseInt(durMEdit.getText().toString());
                            }
                        }
                        // E.g. 1 h and 30 min give 90 minutes; 0 h and 0 min give 0, which keeps
                        // the dialog open with the toast below.
                        duracionTotal = durHora*60 + durMin;
                        // The label is updated even when the total is 0 and the dialog stays open.
                        txtDuration.setText(String.valueOf(durHora) + " h y " + String.valueOf(durMin) + " min");
                        if(duracionTotal != 0)
                            dialogoDuration.cancel();
                        else{
                            Toast.makeText(getActivity(), "La duracion total no puede ser 0", Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }

        });

        relLayClickable = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutNuevProgTime);
        relLayClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                solicitarHoraInicio();
            }
        });


        txtFIni = (TextView)rootView.findViewById(R.id.txt_fechaProgT);
        txtHInicio = (TextView)rootView.findViewById(R.id.txt_horaProgT);
        txtDuration = (TextView)rootView.findViewById(R.id.txt_tiempoTotalProgT);

        // Order matters: the date and time fields must be filled and the text views found before
        // the two show methods write to them.
        iniciarFechas();
        mostrarFechaInicio();
        mostrarHoraInicio();
        return rootView;
    }


    /**
     * Seeds the start date and hour from the current time; minI is not set here, so on first show
     * it keeps its default 0 and the time reads as the current hour on the hour, e.g. 14:00.
     */
    private void iniciarFechas(){
        //inicia las Fecha con la fecha de hoy
        Calendar cal = Calendar.getInstance();
        diaI = cal.get(Calendar.DAY_OF_MONTH);
        mesI = cal.get(Calendar.MONTH);
        anioI = cal.get(Calendar.YEAR);
        horaI = cal.get(Calendar.HOUR_OF_DAY);

    }

    //Configura el DialogPicker para introducir la Fecha y lo despliega
    private void solicitarFechaInicio(){
        // The picker reports the month zero-based, matching mesI, so it is stored without
        // adjustment and shown with +1 by mostrarFechaInicio.
        DatePickerDialog.OnDateSetListener listener =
                new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePicker datePicker, int anio, int mes, int dia){
                        anioI = anio;
                        mesI = mes;
                        diaI = dia;

                        mostrarFechaInicio();
                    }
                };

        //lanza el dialog
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), listener, anioI, mesI, diaI);
        dialog.show();
    }


    private void solicitarHoraInicio(){
        TimePickerDialog.OnTimeSetListener listener =
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                        horaI = hourOfDay;
                        minI = minute;

                        mostrarHoraInicio();

                    }
                };

        // Opens on the stored hour and minute in 24-hour mode (last argument true), so hourOfDay
        // comes back in 0 to 23.
        TimePickerDialog dialog = new TimePickerDialog(getActivity(), TimePickerDialog.THEME_HOLO_LIGHT, listener, horaI, minI, true);
        dialog.show();
    }


    /**
     * Only the positive button leads anywhere; the negative one just closes the dialog.
     */
    private void confirmarCrear(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.confirmar));
        builder.setMessage(getResources().getString(R.string.deseaCrearRiegos));
        builder.setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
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

    //Muestra la Fecha inicial en el TextView
    private void mostrarFechaInicio(){
        // Adds 1 to the zero-based month for display, e.g. diaI 5 and mesI 2 show "5/3/" followed
        // by the year.
        txtFIni.setText(diaI+"/"+(mesI+1)+"/"+anioI);
    }

    //Muestra la hora inicial en el TextView
    private void mostrarHoraInicio(){
        // Pads each part to two digits by prefixing "0" and keeping the last two characters: 7
        // gives "07" and stays "07", 15 gives "015" and becomes "15", so hour 7 and minute 5 show
        // "07:05".
        String hour = ("0" + horaI).substring(("0" + horaI).length() - 2, ("0" + horaI).length()) + ":" + ("0" + minI).substring(("0" + minI).length() - 2, ("0" + minI).length());
        txtHInicio.setText(hour);
    }

    /**
     * Builds the crearProgramaRiego request from the fields set by the pickers and dialogs and
     * returns the server's reply as text, or "0" on any exception; it runs on the worker thread
     * from GenerarProgramaAsincrono.
     */
    private String generarProgramas(){
        SoapObject request1 = new SoapObject("dornenor.guardas/","crearProgramaRiego");

        request1.addProperty("idHidrangte", hydrantId);
        request1.addProperty("idValvula", valvulaId);
        request1.addProperty("numPrograma", numProg);
        request1.addProperty("yearI", anioI);
        // The server gets a one-based month, e.g. March stored as 2 is sent as 3; day, hour and
        // minute go as stored.
        request1.addProperty("mesI", mesI + 1);
        request1.addProperty("diaI", diaI);
        request1.addProperty("horaI", horaI);
        request1.addProperty("minI", minI);
        request1.addProperty("duration", duracionTotal);
        request1.addProperty("userToken", userToken);


        // SOAP 1.1 envelope with the dotNet flag, which makes ksoap2 encode the body the way .NET
        // services expect; the other two calls use the same setup.
        SoapSerializationEnvelope envelope1 = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope1.dotNet = true;
        envelope1.setOutputSoapObject(request1);
        HttpTransportSE androidHttpTransport1= new HttpTransportSE(EndPoints.getBaseUrl());

        String resultado1;

        try {
            // The SOAPAction is the namespace followed by the method name, matching the request
            // built above.
            androidHttpTransport1.call("dornenor.guardas/crearProgramaRiego", envelope1);
            SoapPrimitive response1 = (SoapPrimitive)envelope1.getResponse();
            resultado1 = response1.toString();
        } catch (Exception e) {

            Log.e("ERROR", e.getClass().getName() + " " + e.getMessage());
            // "0" is the reply onPostExecute treats as the error case, so a network or parsing
            // failure shows the same dialog as a server-side error.
            resultado1 = "0";
        }

        return resultado1;
    }

    /**
     * Shows the blocking progress dialog before starting the task;
     * GenerarProgramaAsincrono.onPostExecute cancels it.
     */
    private void iniciarEnvioPrograma(){
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Guardando datos, espere...");
        pDialog.setCancelable(false);
        pDialog.setIndeterminate(false);
        pDialog.show();
        // numProg is parsed on the UI thread from what the program-number dialog wrote into
        // txtNumProg, so the worker thread reads a fixed value.
        numProg = Integer.parseInt(txtNumProg.getText().toString());
        GenerarProgramaAsincrono tarea = new GenerarProgramaAsincrono();
        tarea.execute();
    }

    private class GenerarProgramaAsincrono extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            return generarProgramas();
        }

        @Override
        protected void onPostExecute(String s) {
            // If the fragment is no longer attached, return before touching the dialog or
            // resources, which need the activity.
            if (getActivity() == null) return;
            pDialog.cancel();
            // Replies map as follows: "0" to the error dialog, "-2" to the overlap dialog, "-1" to
            // the short-notice dialog, and any other text to a success toast only.
            AlertDialog.Builder alertaConfirmarProg = new AlertDialog.Builder(getActivity());
            alertaConfirmarProg.setTitle("Informacion");
            //Si sucede un error en el backend no se ha creado ningun programa
            if(s.equals("0")){
                alertaConfirmarProg.setMessage(getResources().getString(R.string.programasCreadosError)).setCancelable(false)
                        .setPositiveButton("Aceptar",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                })
                        .setNegativeButton("Cancelar",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert = alertaConfirmarProg.create();
                // Both buttons only close the alert, and setCancelable(false) means back or an
                // outside touch cannot.
                alert.setCancelable(false);
                alert.show();
            }
            //Programas se solapan
            else if(s.equals("-2")){
                alertaConfirmarProg.setMessage(getResources().getString(R.string.programasCreadosSolape)).setCancelable(false)
                        .setPositiveButton("Aceptar",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                })
                        .setNegativeButton("Cancelar",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert = alertaConfirmarProg.create();
                alert.setCancelable(false);
                alert.show();
            }
            //Riego con poca antelacion
            else if(s.equals("-1")){
                // This text is shown only when the reply is "-1"; the client itself makes no check
                // of the lead time before sending.
                alertaConfirmarProg.setMessage("No se pueden crear riegos con menos de 10 min de antelacion").setCancelable(false)
                        .setPositiveButton("Aceptar",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                })
                        .setNegativeButton("Cancelar",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert = alertaConfirmarProg.create();
                alert.setCancelable(false);
                alert.show();
            }
            else{

                // Anything other than "0", "-2" or "-1" lands here, including unexpected text.
                Toast.makeText(getActivity(), getResources().getString(R.string.programasCreados), Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Builds but does not show the duration dialog; the caller shows it and then replaces the
     * positive button's listener. savedInstanceState is not read.
     */
    public AlertDialog dialogDuration(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(inflater.inflate(R.layout.dialog_duration_hour, null))
                // Add action buttons
                .setTitle("Duracion")
                .setPositiveButton(android. R.string.ok , new DialogInterface.OnClickListener() {
                    // This empty listener is what makes the OK button exist; its behaviour is
                    // replaced after show() by the caller.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setNegativeButton(android. R .string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog , int id) {
                        InputMethodManager inputManager = (InputMethodManager )
                                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        dialog.cancel();
                    }
                });
        return builder.create();
    }

    /**
     * Same construction as dialogDuration but with the layout holding editTextNumProg; it is also
     * returned unshown.
     */
    public AlertDialog dialogNumProg(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(inflater.inflate(R.layout.dialogo_num_prog, null))
                // Add action buttons
                .setTitle("Duracion")
                .setPositiveButton(android. R.string.ok , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setNegativeButton(android. R .string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog , int id) {
                        InputMethodManager inputManager = (InputMethodManager )
                                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        dialog.cancel();
                    }
                });
        return builder.create();
    }

    /**
     * Asks to confirm opening or closing a valve, naming it in the message; OK passes the abrir
     * flag and the valve id on to ejecutarManiobra.
     */
    public void confirmarManiobra(final boolean abrir, final Valvula valvula){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (abrir){
            builder.setTitle("Abrir");
            builder.setMessage("¿Desea abrir la válvula " + valvula.getNombre() + "?");
        }
        else{
            builder.setTitle("Cerrar");
            builder.setMessage("¿Desea cerrar la válvula "+ valvula.getNombre() + "?");
        }

        builder.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both branches pass the same value as abrir itself.
                if(abrir){
                    ejecutarManiobra(true, valvula.getId());
                }
                else{
                    ejecutarManiobra(false, valvula.getId());
                }

            }
        });

        builder.setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Cancels whichever ProgressDialog pDialog holds at the time of the call.
     */
    public void cerrarProgreso(){
        pDialog.cancel();
    }

    /**
     * Stores the valve and the order (1 to open, 0 to close) in fields because the task reads them
     * from the worker thread, then starts it.
     */
    public void ejecutarManiobra(boolean abrir, int idValvula){
        this.idValvula = idValvula;

        if (abrir){
            orden = 1;
        }
        else{
            orden = 0;
        }

        iniciarEjecucion();
    }

    /**
     * Shows the progress dialog that EjecutarManiobraTAsincrono.onPostExecute later cancels.
     */
    public void iniciarEjecucion(){
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getActivity().getResources().getString(R.string.enviandoManiobra));
        pDialog.setCancelable(false);
        pDialog.setIndeterminate(false);
        pDialog.show();
        EjecutarManiobraTAsincrono tarea = new EjecutarManiobraTAsincrono();
        tarea.execute();
    }

    /**
     * Sends ejecutarManiobra with the stored valve and order and returns the reply text, or "0" on
     * any exception; the caller treats only "1" as success.
     */
    public String enviarManiobra(){
        SoapObject request1 = new SoapObject("dornenor.guardas/","ejecutarManiobra");
        request1.addProperty("idValvula", idValvula);
        request1.addProperty("order", orden);
        request1.addProperty("userToken", userToken);

        Log.e("ORDEN", String.valueOf(orden));

        SoapSerializationEnvelope envelope1 = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope1.dotNet = true;
        envelope1.setOutputSoapObject(request1);
        HttpTransportSE androidHttpTransport1 = new HttpTransportSE(EndPoints.getBaseUrl());

        String response1;

        try {
            androidHttpTransport1.call("dornenor.guardas/ejecutarManiobra", envelope1);
            SoapPrimitive resultado1 = (SoapPrimitive)envelope1.getResponse();
            response1 = resultado1.toString();
        } catch (Exception e) {

            Log.e("ERROR", e.getClass().getName() + " " + e.getMessage());
            response1 = "0";
        }
        return response1;
    }

    /**
     * Runs on the worker thread. Each child of the response is read as one valve by position: 0 an
     * integer id, 1 a string, 2 and 3 booleans. On any failure it returns null.
     */
    public ArrayList<Valvula> descargarValvulas(){
        Log.e("DESCARGANDO", "DESCARGANDO");
        ArrayList<Valvula> valvList = new ArrayList<Valvula>();
        SoapObject request1 = new SoapObject("dornenor.guardas/","getValvulas");
        //Se usa NameSpace y no PropertyInfo
        request1.addProperty("idHidrante", hydrantId);
        request1.addProperty("userToken", userToken);

        SoapSerializationEnvelope envelope1 = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope1.dotNet = true;
        envelope1.setOutputSoapObject(request1);
        HttpTransportSE androidHttpTransport1= new HttpTransportSE(EndPoints.getBaseUrl());
        try {
            androidHttpTransport1.call("dornenor.guardas/getValvulas", envelope1);
            SoapObject response1 = (SoapObject) envelope1.getResponse();

            // A reply with no children gives an empty list rather than null, so the caller shows
            // an empty list instead of the error toast.
            int numValvulas = response1.getPropertyCount();

            for (int i = 0; i < numValvulas; i++){
                // A child that is not a SoapObject or has fewer than four properties throws, which
                // is caught below and discards every valve already read.
                SoapObject respValv = (SoapObject) response1.getProperty(i);

                Valvula valvula = new Valvula(Integer.parseInt(respValv.getProperty(0).toString()), respValv.getProperty(1).toString(), Boolean.parseBoolean(respValv.getProperty(2).toString()), Boolean.parseBoolean(respValv.getPropertyAsString(3)));
                valvList.add(valvula);

                Log.e("ID", respValv.getPropertyAsString(0));
                Log.e("NOMBRE", respValv.getPropertyAsString(3));
            }

        } catch (Exception e) {

            Log.e("ERROR", e.getClass().getName() + " " + e.getMessage());
            return null;
        }
        return valvList;
    }

    /**
     * Returns the sign of comparing now with the chosen start: negative when the start is later
     * than now, positive when it has passed; set() leaves horaIni's seconds and milliseconds at
     * the current values.
     */
    private int compararFechas(){
        Calendar ahora = Calendar.getInstance();
        Calendar horaIni = Calendar.getInstance();
        horaIni.set(anioI, mesI, diaI, horaI, minI);
        return ahora.compareTo(horaIni);
    }

    /**
     * True when the chosen start is not later than now plus 5 minutes, e.g. at 10:00 a start of
     * 10:04 gives true and 10:06 gives false.
     */
    private boolean comparar5min(){
        Calendar ahora = Calendar.getInstance();
        Calendar horaIni = Calendar.getInstance();
        horaIni.set(anioI, mesI, diaI, horaI, minI);
        ahora.add(Calendar.MINUTE, 5);
        return (!horaIni.after(ahora));
    }

    /**
     * Async Task que descarga las valvulas del hidrante y las muestra en la lista
     */

    private class DescargarValvulas extends AsyncTask<Void, Void, ArrayList<Valvula>>{
        /**
         * Each download replaces pDialog with a new dialog, shown on the UI thread before the
         * request starts.
         */
        @Override
        protected void onPreExecute(){
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Descargando el estado de las valvulas. Espere...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected ArrayList<Valvula> doInBackground(Void... voids) {
            return descargarValvulas();
        }

        @Override
        protected void onPostExecute(ArrayList<Valvula> arrayList){
            if (getActivity() == null) return;
            pDialog.cancel();
            // null means the download failed; the previous list and adapter stay in place.
            if (arrayList == null) {
                Toast.makeText(getActivity(), "Ha habido un error al consultar los datos, vuelva a intentarlo", Toast.LENGTH_LONG).show();
            } else {
                valvulas = arrayList;

                // A fresh adapter is set on each success so the list shows the new valves;
                // mValvulasListView and manualAdapter are not touched here.
                nuevoProgAdapter = new NuevoProgAdapter(getActivity(), valvulas);
                mNuevoProgListView.setAdapter(nuevoProgAdapter);
            }

            // Runs after either branch so the swipe spinner stops.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private class EjecutarManiobraTAsincrono extends AsyncTask<Void, Void, String>{

        @Override
        protected String doInBackground(Void... voids){
            return enviarManiobra();
        }

        @Override
        protected void onPostExecute(String result){
            if (getActivity() == null) return;

            // Only "1" counts as sent; "0" from a failed call and any other reply show the error
            // toast.
            if (result.equals("1"))
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.maniobraEnviada), Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.maniobraEnviadaError), Toast.LENGTH_SHORT).show();

            // pDialog is cancelled before the follow-up download, because that task's onPreExecute
            // runs inside execute() and puts a new dialog into the same field; in the other order
            // this line would close the download's dialog and leave this one open.
            pDialog.cancel();

            // Reloads the valves so the list shows their state after the order was sent.
            DescargarValvulas tarea = new DescargarValvulas();
            tarea.execute();
        }
    }
}
