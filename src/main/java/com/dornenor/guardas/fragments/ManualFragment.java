/*
 * Shows one hydrant's manual-mode setting and its valves, and sends changes to a SOAP service at
 * EndPoints.getBaseUrl() using ksoap2. Each network call runs in an AsyncTask whose doInBackground
 * calls one request method, and whose onPostExecute updates the views or shows a toast or dialog
 * on the UI thread. On screen creation, DescargarManual loads the switch and minutes box. The
 * reload menu item and swipe refresh start DescargarValvulas. A valve command flows
 * confirmarManiobra → ejecutarManiobra → iniciarEjecucion → EjecutarManiobraTAsincrono →
 * enviarManiobra, and then reloads the list. Request inputs such as idValvula, orden, isManual and
 * duration are fields written on the UI thread just before a task starts and read by its
 * background step.
 */
package com.dornenor.guardas.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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

public class ManualFragment extends Fragment {

    private LinearLayout linLayValvList;
    /**
     * Shared by every progress step: iniciarEnvioPrograma, iniciarEjecucion and
     * DescargarValvulas.onPreExecute each replace it. Each cancel call therefore closes whichever
     * dialog was created most recently.
     */
    private ProgressDialog pDialog;
    private TextView txtDuration, txtHInicio, txtFIni, txtNumProg;
    private RelativeLayout relLayDuration, relLayNumProg, relLayClickable, relLayManualProg;
    /**
     * hydrantId comes from the arguments and is sent with every request. idValvula and orden are
     * set by ejecutarManiobra and read by enviarManiobra in the background.
     */
    private int hydrantId, idValvula, orden;
    private LinearLayout linLayFecha, linLayHora, linLayDuracion, linLaySectores;
    /**
     * Start date and time for a new irrigation program. mesI follows Calendar's zero-based month,
     * so 0 means January: the Calendar comparisons use it as is, while generarProgramas sends mesI
     * + 1.
     */
    private int diaI, mesI, anioI, horaI, minI, durHora = 0, durMin = 0, duracionTotal = 0, valvulaId = 0, numProg = 0;
    private NuevoProgAdapter nuevoProgAdapter;
    private ArrayList<Valvula> valvulas;
    private ListView mValvulasListView, mValvulasListView2;
    private SwitchCompat mSwitch;
    private AppCompatButton btn_send;
    private ManualAdapter manualAdapter;
    private EditText input_value;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SharedPreferences mSharedPreferences;
    private String userToken;
    /**
     * Mirrors the switch state. It is also overwritten by getManual with the server's value.
     */
    private boolean isManual;
    /**
     * Manual duration in seconds, not minutes: the send button stores minutes × 60 and
     * DescargarManual divides by 60 for display.
     */
    private int duration;

    public ManualFragment() {
    }

    /**
     * The keys "idHid" and "userToken" must match the ones onCreate reads back. A fragment created
     * without these arguments has a null getArguments() and fails in onCreate.
     */
    public static ManualFragment newInstance(int id, String userToken) {
        ManualFragment fragment = new ManualFragment();
        Bundle args = new Bundle();
        args.putInt("idHid", id);
        args.putString("userToken", userToken);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mSharedPreferences = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        //Le digo que voy a implementar el menu
        setHasOptionsMenu(true);
        // Read once here; every SOAP request built later uses these two values.
        hydrantId = getArguments().getInt("idHid");
        userToken = getArguments().getString("userToken");
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_recarga, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {

            // A new task object is created on each click because an AsyncTask instance can only be
            // executed once.
            case R.id.action_reload:
                DescargarValvulas descargarValvulas = new DescargarValvulas();
                descargarValvulas.execute();
                return true;

        }

        return super.onOptionsItemSelected(item);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.manual_fragment, container, false);
        linLayValvList = (LinearLayout) rootView.findViewById(R.id.ll_container_manual);
        mSwitch = (SwitchCompat) rootView.findViewById(R.id.sw_sensor_name);
        input_value = (EditText) rootView.findViewById(R.id.input_value);
        btn_send = (AppCompatButton) rootView.findViewById(R.id.btn_send);

        //Para la actualizacion
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.fragmentManualSwipeRefreshLayout);
        // Swipe-to-refresh runs the same valve download as the menu item.
        // DescargarValvulas.onPostExecute stops the spinner whether the download worked or not.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                DescargarValvulas descargarValvulas = new DescargarValvulas();
                descargarValvulas.execute();

            }

        });

        mValvulasListView = (ListView) rootView.findViewById(R.id.listViewValvulas);

        // Only records the choice. Nothing reaches the server until the send button runs
        // SendManual with this value.
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isManual = b;
            }
        });

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty box is ignored silently. Text such as "15" becomes 900 seconds, while
                // text that is not an int, such as "abc", shows a toast and sends nothing. A
                // parsed value is not range-checked, so "-5" sends -300.
                if (input_value.getText().toString().length() > 0) {
                    //Paso los minutos a segundos
                    try {
                        duration = Integer.parseInt(input_value.getText().toString()) * 60;
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), "La cantidad de minutos no es válida", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    SendManual sendManual = new SendManual();
                    sendManual.execute();
                }
            }
        });

        // Only the manual setting is loaded when the view is created. The valve list stays empty
        // until a reload, a swipe or a completed valve command runs DescargarValvulas.
        DescargarManual descargarManual = new DescargarManual();
        descargarManual.execute();

        return rootView;
    }

    /**
     * Sends the current isManual and duration fields. setManual returns the server's integer, or 0
     * on any failure, and only 1 is reported as success.
     */
    private class SendManual extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            return setManual();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // The task may finish after the fragment is detached. Without an activity, Toast and
            // getResources would fail, so the result is dropped.
            if (getActivity() == null) return;

            if (integer == 1) {
                Toast.makeText(getActivity(), "Datos enviados", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Ha habido un error al enviar los datos", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads the hydrant's manual state into the isManual and duration fields in the background,
     * then copies them into the views. getManual returns 200 on success and 50 on failure.
     */
    private class DescargarManual extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Integer doInBackground(Void... params) {
            return getManual();
        }

        @Override
        protected void onPostExecute(Integer integer) {

            //50 indica que ha fallado la descarga
            if (integer != 50) {
                mSwitch.setChecked(isManual);
                // Integer division converts seconds back to whole minutes, so 930 seconds shows as
                // 15.
                input_value.setText(String.valueOf(duration / 60));
            }
        }
    }
    /**
     * Asks for confirmation before creating a program. Only the positive button continues, to
     * iniciarEnvioPrograma; the negative button just lets the dialog close.
     */
    private void confirmarCrear() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        //Titulo del dialogo
        alertDialog.setTitle(getResources().getString(R.string.confirmar));

        //Mensaje
        alertDialog.setMessage(getResources().getString(R.string.deseaCrearRiegos));

        //Si pulsan aceptar
        alertDialog.setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                iniciarEnvioPrograma();
            }
        });

        //Si pulsan cancelar no hago nada
        alertDialog.setNegativeButton(getResources().getString(android.R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        alertDialog.show();

    }


    /**
     * Sends crearProgramaRiego with the program fields and returns the server's reply text
     * unchanged. Any exception, whether network, SOAP fault or a reply that is not a primitive,
     * becomes "0", which the caller treats as the error case.
     */
    private String generarProgramas() {

        String respuesta;

        // Create request
        SoapObject request = new SoapObject("dornenor.guardas/", "crearProgramaRiego");

        //Agrego los parametros al request
        request.addProperty("idHidrangte", hydrantId);
        request.addProperty("idValvula", valvulaId);
        request.addProperty("numPrograma", numProg);
        request.addProperty("yearI", anioI);
        // The service expects a one-based month, while mesI is zero-based: 0 (January) is sent as
        // 1.
        request.addProperty("mesI", mesI + 1);
        request.addProperty("diaI", diaI);
        request.addProperty("horaI", horaI);
        request.addProperty("minI", minI);
        request.addProperty("duration", duracionTotal);
        request.addProperty("userToken", userToken);

        // Create envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Makes ksoap2 build the envelope in the form .NET web services expect. The same setting
        // is used by every request in this class.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // Create HTTP call object
        HttpTransportSE androidHttpTransport = new HttpTransportSE(EndPoints.getBaseUrl());

        try {

            // Invoke web service
            androidHttpTransport.call("dornenor.guardas/crearProgramaRiego", envelope);
            // Get the response
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

            // The reply is kept as text so that GenerarProgramaAsincrono can compare it against
            // "0", "-1" and "-2".
            respuesta = response.toString();

        } catch (Exception e) {
            Log.e("ERROR", e.getClass().getName() + " " + e.getMessage());
            respuesta = "0";
        }

        return respuesta;

    }

    /**
     * Turns the crearProgramaRiego reply into feedback. "0" shows programasCreadosError, "-2"
     * shows programasCreadosSolape, "-1" shows the 10-minute notice, and any other text counts as
     * success and shows a toast.
     */
    private class GenerarProgramaAsincrono extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return generarProgramas();
        }

        @Override
        protected void onPostExecute(String s) {
            if (getActivity() == null) return;

            //Cierro el dialogo
            pDialog.cancel();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Informacion");

            if (s.equals("0")) {

                builder.setMessage(getResources().getString(R.string.programasCreadosError))
                        .setCancelable(false)
                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {

                                //No hago nada
                            }
                        })
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                //Cierro el dialogo
                                dialog.cancel();
                            }
                        });

                // Made non-cancelable so that back or an outside tap cannot close it; one of the
                // two buttons must be pressed.
                AlertDialog diag = builder.create();
                diag.setCancelable(false);
                diag.show();

            } else if (s.equals("-2")) {

                builder.setMessage(getResources().getString(R.string.programasCreadosSolape))
                        .setCancelable(false)
                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {

                                //No hago nada
                            }
                        })
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                //Cierro el dialogo
                                dialog.cancel();
                            }
                        });

                AlertDialog diag = builder.create();
                diag.setCancelable(false);
                diag.show();

            } else if (s.equals("-1")) {

                builder.setMessage("No se pueden crear riegos con menos de 10 min de antelacion")
                        .setCancelable(false)
                        .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {

                                //No hago nada
                            }
                        })
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                //Cierro el dialogo
                                dialog.cancel();
                            }
                        });

                AlertDialog diag = builder.create();
                diag.setCancelable(false);
                diag.show();

            } else {

                Toast.makeText(getActivity(), getResources().getString(R.string.programasCreados), Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Shows a blocking progress dialog, then starts the program request. numProg is read from
     * txtNumProg on the UI thread before the task starts, so the background step sees a fixed
     * value. Text that is not an int throws here, before any request is sent.
     */
    private void iniciarEnvioPrograma() {

        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Guardando datos, espere...");
        pDialog.setCancelable(false);
        pDialog.setIndeterminate(false);
        pDialog.show();

        //Lo paso a entero
        numProg = Integer.parseInt(txtNumProg.getText().toString());

        //Inicio el asincro
        GenerarProgramaAsincrono asincrono = new GenerarProgramaAsincrono();
        asincrono.execute();

    }

    /**
     * Only builds the dialog; the caller must show it. The OK button does nothing beyond the
     * dialog's default dismissal.
     */
    public AlertDialog dialogDuration(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();


        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_duration_hour, null);

        builder.setView(view)
                // Add action buttons
                .setTitle("Duracion")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                        dialog.cancel();

                    }
                });

        return builder.create();

    }

    /**
     * Like dialogDuration but inflates dialogo_num_prog. It is likewise returned unshown.
     */
    public AlertDialog dialogNumProg(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();


        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialogo_num_prog, null);

        builder.setView(view)
                // Add action buttons
                .setTitle("Duracion")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                        dialog.cancel();

                    }
                });

        return builder.create();

    }

    /**
     * The abrir flag picks both the wording and the command: on OK, true leads to an open order
     * and false to a close order for this valve's id. Cancel sends nothing.
     */
    public void confirmarManiobra(final boolean abrir, final Valvula valvula) {

        //Un dialogo
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (abrir) {

            //Le pongo un titulo
            builder.setTitle("Abrir");
            builder.setMessage("¿Desea abrir la válvula " + valvula.getNombre() + "?");

        } else {

            //Le pongo un titulo
            builder.setTitle("Cerrar");
            builder.setMessage("¿Desea cerrar la válvula " + valvula.getNombre() + "?");

        }

        //Si confirma ejecuto la maniobra
        builder.setPositiveButton(getResources().getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        if (abrir) {

                            ejecutarManiobra(true, valvula.getId());

                        } else {

                            ejecutarManiobra(false, valvula.getId());

                        }

                    }
                });

        //Si no quiere nada
        builder.setNegativeButton(getResources().getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        //No hago nada
                    }
                });


        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Closes the most recently created progress dialog. It must not be called before any progress
     * dialog has been created, since pDialog would then be null.
     */
    public void cerrarProgreso() {
        pDialog.cancel();
    }

    /**
     * Stores the target and the order in fields for enviarManiobra to read on the background
     * thread: 1 opens, 0 closes. For example, opening valve 7 sets idValvula 7 and orden 1.
     */
    public void ejecutarManiobra(final boolean abrir, int idV) {

        idValvula = idV;

        if (abrir) {
            orden = 1;

        } else {
            orden = 0;

        }

        iniciarEjecucion();

    }

    /**
     * Uses getActivity() directly, so it must be called while the fragment is attached.
     */
    public void iniciarEjecucion() {

        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getActivity().getResources().getString(R.string.enviandoManiobra));
        pDialog.setCancelable(false);
        pDialog.setIndeterminate(false);
        pDialog.show();

        EjecutarManiobraTAsincrono ejecutarManiobraTAsincrono = new EjecutarManiobraTAsincrono();
        ejecutarManiobraTAsincrono.execute();
    }

    /**
     * Reports the command result (only "1" is success) and then reloads the list in both cases, so
     * the rows reflect the state the server now holds.
     */
    private class EjecutarManiobraTAsincrono extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... arg0) {
            return enviarManiobra();
        }

        @Override
        protected void onPostExecute(String result) {
            if (getActivity() == null) return;

            if (result.equals("1")) {

                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.maniobraEnviada), Toast.LENGTH_SHORT).show();

            } else {

                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.maniobraEnviadaError), Toast.LENGTH_SHORT).show();
            }

            // The cancel has to come before the reload. DescargarValvulas.onPreExecute replaces
            // pDialog, and cancelling afterwards would close the new download dialog instead of
            // this one.
            pDialog.cancel();

            //Ahora recargo el listado
            DescargarValvulas descargarValvulas = new DescargarValvulas();
            descargarValvulas.execute();
        }
    }

    /**
     * Sends the open/close order for idValvula and returns the server's reply text, or "0" if the
     * call or the reply cast fails.
     */
    public String enviarManiobra() {

        // Web method name
        String METHOD_NAME = "ejecutarManiobra";
        String SOAP_ACTION = "dornenor.guardas/ejecutarManiobra";
        String respuesta;

        // Create request
        final SoapObject request = new SoapObject("dornenor.guardas/", METHOD_NAME);

        //Agrego los parametros al request con el nombre que deben llevar en el xml
        request.addProperty("idValvula", idValvula);
        // The request carries the orden field under the property name "order".
        request.addProperty("order", orden);
        request.addProperty("userToken", userToken);


        Log.e("ORDEN", String.valueOf(orden));

        // Create envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // Create HTTP call object
        HttpTransportSE androidHttpTransport = new HttpTransportSE(EndPoints.getBaseUrl());

        try {

            // Invoke web service
            androidHttpTransport.call(SOAP_ACTION, envelope);
            // Get the response
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

            respuesta = response.toString();

        } catch (Exception e) {
            Log.e("ERROR", e.getClass().getName() + " " + e.getMessage());
            respuesta = "0";
        }

        return respuesta;
    }

    /**
     * Reads the "isManual" and "time" properties into the fields and returns 200, or 50 on any
     * exception. Boolean.parseBoolean yields true only for "true" in any case. If "time" fails to
     * parse, isManual has already been overwritten, but onPostExecute skips the views because 50
     * is returned.
     */
    public int getManual() {
        int res;
        String SOAP_ACTION = "dornenor.guardas/getManual";

        Log.d("MANUAL", "MANUAL");

        // Create request
        final SoapObject request = new SoapObject("dornenor.guardas/", "set");

        //Agrego el id del hidrante
        request.addProperty("hydrantId", hydrantId);

        // Create envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // Create HTTP call object
        HttpTransportSE androidHttpTransport = new HttpTransportSE(EndPoints.getBaseUrl());

        try {

            // Invoke web service
            androidHttpTransport.call(SOAP_ACTION, envelope);

            // The reply must be a structured object. A primitive reply fails this cast and ends in
            // the failure code.
            SoapObject response = (SoapObject) envelope.getResponse();

            Log.d("MANUAL", response.toString());
            Log.d("MANUAL", response.getPrimitiveProperty("isManual").toString());
            isManual = Boolean.parseBoolean(response.getPrimitiveProperty("isManual").toString());
            duration = Integer.parseInt(response.getPrimitiveProperty("time").toString());
            Log.d("MANUAL", String.valueOf(isManual));
            Log.d("DURATION", String.valueOf(duration));
            res = 200;
        } catch (Exception e) {
            Log.e("ERROR MANUAL", e.getClass().getName() + " " + e.getMessage());
            res = 50;
        }

        return res;

    }

    /**
     * Sends the manual flag and duration (seconds) for the hydrant. It returns the reply parsed as
     * an int, or 0 when the call fails or the reply is not a number.
     */
    public int setManual() {
        // Web method name
        int res;
        String METHOD_NAME = "setManual";
        String SOAP_ACTION = "dornenor.guardas/setManual";

        Log.d("MANUAL", "MANUAL");

        // Create request
        final SoapObject request = new SoapObject("dornenor.guardas/", METHOD_NAME);

        //Agrego los parametros a la peticion
        request.addProperty("hydrantId", hydrantId);
        request.addProperty("userToken", userToken);
        request.addProperty("isManual", isManual);
        request.addProperty("time", duration);

        // Create envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // Create HTTP call object
        HttpTransportSE androidHttpTransport = new HttpTransportSE(EndPoints.getBaseUrl());

        try {

            // Invoke web service
            androidHttpTransport.call(SOAP_ACTION, envelope);

            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

            Log.d("MANUAL", response.toString());
            res = Integer.parseInt(response.getValue().toString());
        } catch (Exception e) {
            Log.e("ERROR MANUAL", e.getClass().getName() + " " + e.getMessage());
            res = 0;
        }

        return res;

    }

    /**
     * Returns a list of valves for the hydrant, or null on any failure. A reply with no children
     * gives an empty list, which still replaces the adapter, while null leaves the list as it was
     * and shows a toast.
     */
    public ArrayList<Valvula> descargarValvulas() {

        final String SOAP_ACTION = "dornenor.guardas/getValvulas";
        final String METHOD_NAME = "getValvulas";

        Log.e("DESCARGANDO", "DESCARGANDO");

        //Donde guardo los valores
        ArrayList<Valvula> valvulas = new ArrayList<>();
        Valvula valvula;

        //Creo el objeto de solicitud
        SoapObject Solicitud = new SoapObject("dornenor.guardas/", METHOD_NAME);

        //Le agrego los atributos con el nombre con el que estarán en el XML
        Solicitud.addProperty("idHidrante", hydrantId);
        Solicitud.addProperty("userToken", userToken);

        // Creo el sobre
        SoapSerializationEnvelope sobre = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        //Pongo el soapobject como el envelope
        sobre.dotNet = true;
        sobre.setOutputSoapObject(Solicitud);

        //Creo el medio de transporte
        HttpTransportSE transporte = new HttpTransportSE(EndPoints.getBaseUrl());

        try {
            transporte.call(SOAP_ACTION, sobre);
            //Obtengo la respuesta
            SoapObject resSoap = (SoapObject) sobre.getResponse();

            // Each child of the response is one valve. Inside it, index 0 is the id, 1 the name,
            // and 2 and 3 are read as booleans. A failed call or reply yields null, and the list
            // view keeps what it showed.
            int count = resSoap.getPropertyCount();

            // Any child that cannot be cast or parsed throws out to the catch, so a single bad
            // entry discards the whole list, not just that row.
            for (int i = 0; i < count; i++) {

                //Obtengo el objeto de cada válvula
                SoapObject valvulaS = (SoapObject) resSoap.getProperty(i);

                //Creo la válvula y la agrego
                valvula = new Valvula(
                        Integer.parseInt(valvulaS.getProperty(0).toString()),
                        valvulaS.getProperty(1).toString(),
                        Boolean.parseBoolean(valvulaS.getProperty(2).toString()),
                        Boolean.parseBoolean(valvulaS.getPropertyAsString(3)));

                valvulas.add(valvula);

                Log.e("ID", valvulaS.getPropertyAsString(0));
                Log.e("NOMBRE", valvulaS.getPropertyAsString(3));
            }

        } catch (Exception e) {
            Log.e("ERROR", e.getClass().getName() + " " + e.getMessage());
            return null;
        }

        return valvulas;

    }

    /**
     * Shows a progress dialog, downloads the valve list, then rebuilds the adapter with it. The
     * adapter is given this fragment as well as the list.
     */
    private class DescargarValvulas extends AsyncTask<Void, Void, ArrayList<Valvula>> {

        @Override
        protected void onPreExecute() {

            // Runs on the UI thread before the download, so the fragment must be attached when the
            // task is executed.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Descargando el estado de las valvulas. Espere...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected ArrayList<Valvula> doInBackground(Void... params) {

            return descargarValvulas();
        }

        @Override
        protected void onPostExecute(ArrayList<Valvula> valvulas) {
            if (getActivity() == null) return;

            // Closes the progress dialog before branching, so both the error toast and the new
            // list appear without it.
            pDialog.cancel();
            if (valvulas == null) {
                Toast.makeText(getActivity(), "Ha habido un error al consultar los datos, vuelva a intentarlo", Toast.LENGTH_LONG).show();
            } else {
                // The new list replaces the field, and a fresh adapter is built instead of
                // updating the old one. The adapter receives the fragment reference so its rows
                // can reach this fragment.
                ManualFragment.this.valvulas = valvulas;
                manualAdapter = new ManualAdapter(getActivity(), ManualFragment.this.valvulas, ManualFragment.this);
                mValvulasListView.setAdapter(manualAdapter);
            }

            //Hago que deje de rotar
            mSwipeRefreshLayout.setRefreshing(false);


        }
    }

    /**
     * Returns Calendar.compareTo's sign: negative when now is before the program start, zero when
     * equal, positive when the start is already past. The second calendar keeps the seconds and
     * milliseconds of its own creation, a moment after the first. So a start in the current minute
     * usually compares as not past.
     */
    private int compararFechas() {

        Calendar calendarioActual = Calendar.getInstance();

        Calendar calendarioNuevoProg = Calendar.getInstance();
        // Calendar.set takes the zero-based month, so mesI is passed without adding 1.
        calendarioNuevoProg.set(anioI, mesI, diaI, horaI, minI);

        return calendarioActual.compareTo(calendarioNuevoProg);

    }

    /**
     * True when the program starts no later than five minutes from now. With now at 10:00, a start
     * of 10:04 gives true and 10:06 gives false; a start already in the past also gives true.
     */
    private boolean comparar5min() {

        Calendar calendarioActualSumado = Calendar.getInstance();

        Calendar calendarioNuevoProg = Calendar.getInstance();
        calendarioNuevoProg.set(anioI, mesI, diaI, horaI, minI);
        calendarioActualSumado.add(Calendar.MINUTE, 5);

        //Cierto si el programa no es posterior a dentro de 5 minutos
        return !calendarioNuevoProg.after(calendarioActualSumado);

    }


}
