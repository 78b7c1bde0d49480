/*
 * Shows one hydrant's irrigation runs as an expandable list grouped by date, fetched a page at a
 * time from a SOAP service, and lets the user call a run's contact numbers or send cancel, resend
 * and SMS requests for one run. Each network call runs in an AsyncTask: doInBackground calls one
 * of the SOAP methods here and onPostExecute updates the UI. Every download builds a new adapter
 * over irrigationParents. Pull-to-refresh and the scroll listener change pageNumber, which
 * descargarListaRiegos sends with each request. Fields carry state between steps: a confirmation
 * dialog sets irrigationChildSeleccionado before an action task reads it, requestCode passes the
 * download outcome from the background thread to onPostExecute, and pDialog holds the most
 * recently created progress dialog.
 */
package com.dornenor.guardas.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornenor.guardas.R;
import com.dornenor.guardas.activity.NuevoPrograma;
import com.dornenor.guardas.adapters.RiegosAdapter;
import com.dornenor.guardas.app.EndPoints;
import com.dornenor.guardas.model.IrrigationChild;
import com.dornenor.guardas.model.ItemIrrigationParent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Hosts the list UI, the confirmation dialogs and the background tasks, so every task is an inner
 * class that reads and writes this fragment's fields directly.
 */
public class IrrigationListFragment extends Fragment {

    /**
     * Page index sent as pageNumber in each list request. Pull-to-refresh sets it back to 0 and
     * the scroll listener adds 1 before loading the next page.
     */
    private int pageNumber = 0;
    private RiegosAdapter riegosAdapter;
    private ExpandableListView mRiegosListView;
    private ArrayList<ItemIrrigationParent> irrigationParents;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressDialog pDialog;
    /**
     * Outcome of the last descargarListaRiegos call: 200 on success, otherwise one of the codes
     * set in its catch blocks. It is written on the background thread and read in
     * DescargaListadoPpalAsync.onPostExecute.
     */
    private int requestCode;
    private TextView txtLoadData;
    /**
     * The run the last confirmation dialog was opened for. enviarBorrado, enviarSms and resend
     * read it on the background thread, so it must be set before their task is executed.
     */
    private IrrigationChild irrigationChildSeleccionado;
    private LinearLayout linLayNuevoProg;
    private SharedPreferences mSharedPreferences;
    /**
     * Group position cargarLista picks from the dates. It is selected after a download while index
     * is 0.
     */
    private int finalIndex = 0;
    /**
     * Scroll-derived position to restore after a page load. Pull-to-refresh does not reset it, so
     * once a page load sets it to a nonzero value, later downloads select that group instead of
     * finalIndex.
     */
    private int index = 0;
    /**
     * totalItemCount when the last page load was triggered. It blocks a second trigger for the
     * same list size while onScroll keeps firing at the bottom.
     */
    private int mPrevTotalItemCount;
    /**
     * Stays true until the first download's onPostExecute finishes. The scroll listener is
     * attached inside that onPostExecute, so scroll callbacks arriving before then do not start a
     * page load.
     */
    private boolean isFirstTime = true;

    /**
     * The other methods read idHid and userToken from getArguments(), so the fragment is expected
     * to be built through this factory.
     */
    public static IrrigationListFragment newInstance(int idHid, String userToken) {
        IrrigationListFragment fragment = new IrrigationListFragment();
        Bundle args = new Bundle();
        args.putInt("idHid", idHid);
        args.putString("userToken", userToken);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Loaded here because onCreateView reads userType from it, and the fragment lifecycle runs
        // onCreate before onCreateView.
        mSharedPreferences = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView =
                inflater.inflate(R.layout.lista_riegos_fragment, container, false);
        txtLoadData = (TextView) rootView.findViewById(R.id.textViewSlide);
        linLayNuevoProg = (LinearLayout) rootView.findViewById(R.id.linearLayoutNuevoPrograma);


        // Only userType "1" shows the new-program entry. A missing key yields "" and takes the
        // GONE branch.
        String userType = mSharedPreferences.getString("userType", "");
        if (userType.equals("1")) {
            linLayNuevoProg.setVisibility(View.VISIBLE);

            linLayNuevoProg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), NuevoPrograma.class);
                    intent.putExtra("idHid", getArguments().getInt("idHid"));
                    // String.valueOf turns a missing token into the text "null" rather than
                    // throwing.
                    intent.putExtra("userToken", String.valueOf(getArguments().get("userToken")));


                    startActivity(intent);
                }
            });
        } else {
            linLayNuevoProg.setVisibility(View.GONE);
        }


        irrigationParents = new ArrayList<>();

        mRiegosListView = (ExpandableListView) rootView.findViewById(R.id.listViewRiegos);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.fragment_riegos_swipeRefreshLayout);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both resets are needed: with mPrevTotalItemCount left at the old size, a scroll
                // that reaches the same total would not trigger a load.
                pageNumber = 0;
                mPrevTotalItemCount = 0;
                refreshContent();
            }
        });
        mRiegosListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // mostrar counts how many of the two numbers are set. show remembers which one was
                // set last, and that only matters when exactly one is set.
                int mostrar = 0;
                int show = 0;


                // The text "0" marks a missing number. Mobile is checked first, so when both are
                // set show ends at 2, but that case ignores show.
                if (!irrigationParents.get(groupPosition).getIrrigationChildren().get(childPosition).getMovil().equals("0")) {
                    mostrar++;
                    show = 1;
                }
                if (!irrigationParents.get(groupPosition).getIrrigationChildren().get(childPosition).getFijo().equals("0")) {
                    mostrar++;
                    show = 2;
                }
                if (mostrar == 0) {
                    Toast.makeText(getActivity(), "Este usuario no tiene números de teléfono disponibles", Toast.LENGTH_LONG).show();
                } else if (mostrar == 1) {
                    if (show == 1) {


                        // With a single number the dialog still opens, so the user confirms before
                        // the call is placed.
                        String[] phones = {irrigationParents.get(groupPosition).getIrrigationChildren().get(childPosition).getMovil()};
                        showPhoneDialog(phones);


                    } else if (show == 2) {
                        String[] phones = {irrigationParents.get(groupPosition).getIrrigationChildren().get(childPosition).getFijo()};

                        showPhoneDialog(phones);
                    }
                } else if (mostrar == 2) {

                    // Landline is listed first, so it is the preselected entry when both numbers
                    // exist.
                    String[] phones = {irrigationParents.get(groupPosition).getIrrigationChildren().get(childPosition).getFijo(), irrigationParents.get(groupPosition).getIrrigationChildren().get(childPosition).getMovil()};
                    showPhoneDialog(phones);
                }
                // Returning false leaves the click unconsumed, so the list's default child-click
                // handling still runs.
                return false;
            }
        });
        return rootView;
    }

    /**
     * setSingleChoiceItems preselects index 0 and has no item listener, so tapping an entry only
     * moves the check. The call happens only from the positive button.
     */
    private void showPhoneDialog(final String[] phones) {
        new AlertDialog.Builder(getActivity())
                .setTitle("Llamar a")
                .setSingleChoiceItems(phones, 0, null)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();

                    }
                })
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();

                        // Reads the checked row after dismiss; with nothing changed this is 0, so
                        // a single-number array always dials phones[0]. ACTION_CALL dials directly
                        // rather than opening the dialer.
                        int pos = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + phones[pos]));
                        startActivity(callIntent);


                    }
                }).show();
    }

    /**
     * Fetches one page of runs for the hydrant in the arguments, parses the reply into date groups
     * with totals, and records the outcome in requestCode. It returns whatever groups were parsed
     * before any failure, so a failed call gives an empty or partial list, never null.
     */
    public ArrayList<ItemIrrigationParent> descargarListaRiegos() {
        ArrayList<ItemIrrigationParent> irrigations = new ArrayList<>();
        int hidrante = getArguments().getInt("idHid");
        String METHOD_NAME = "getRiegosHidrantePage";
        String NAMESPACE = "dornenor.guardas/";
        String URL = EndPoints.getBaseUrl();
        String SOAP_ACTION = NAMESPACE + METHOD_NAME;
        SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
        Request.addProperty("idHidrante", hidrante);
        Request.addProperty("userToken", getArguments().get("userToken"));
        // The current pageNumber is sent, so callers set it before starting the task.
        Request.addProperty("pageNumber", pageNumber);
        Log.e("HIDRANTE", String.valueOf(hidrante));
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        // dotNet = true makes ksoap2 use the encoding style .NET SOAP services expect.
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(Request);

        HttpTransportSE httpTransport = new HttpTransportSE(URL);
        try {
            httpTransport.call(SOAP_ACTION, soapEnvelope);
            SoapObject response = (SoapObject) soapEnvelope.getResponse();


            // Each top-level property is one date group: properties 0 and 1 are strings passed to
            // the parent, and property 2 holds that date's runs.
            for (int i = 0; i < response.getPropertyCount(); i++) {
                SoapObject fecha = (SoapObject) response.getProperty(i);

                SoapObject udrs = (SoapObject) fecha.getProperty(2);
                int duracionTotal = 0;
                int consumoTotal = 0;
                int numeroRiegos = 0;
                ArrayList<IrrigationChild> irrigationChildren = new ArrayList<>();
                for (int j = 0; j < udrs.getPropertyCount(); j++) {
                    // Every run is read by position, 0 to 14. A non-numeric value in an int or
                    // float slot throws, which the generic catch turns into 418, and the group
                    // being built is dropped.
                    SoapObject propertyUdr = (SoapObject) udrs.getProperty(j);

                    // Fields of each irrigation are read by position
                    IrrigationChild irrigationChild = new IrrigationChild(
                            Integer.parseInt(propertyUdr.getProperty(0).toString()),
                            propertyUdr.getProperty(1).toString(),
                            propertyUdr.getProperty(2).toString(),
                            Integer.parseInt(propertyUdr.getProperty(3).toString()),
                            Integer.parseInt(propertyUdr.getProperty(4).toString()),
                            Float.parseFloat(propertyUdr.getProperty(5).toString()),
                              Integer.parseInt(propertyUdr.getProperty(6).toString()),
                            propertyUdr.getProperty(7).toString(),
                            propertyUdr.getProperty(8).toString(),
                            propertyUdr.getProperty(9).toString(),
                            propertyUdr.getProperty(10).toString(),
                            propertyUdr.getProperty(11).toString(),
                            propertyUdr.getProperty(12).toString(),
                            Integer.parseInt(propertyUdr.getProperty(13).toString()),
                            propertyUdr.getProperty(14).toString()
                    );

                    irrigationChildren.add(irrigationChild);
                    // Counters are per group and restart at 0 for each date.
                    numeroRiegos++;
                    consumoTotal = consumoTotal + irrigationChild.getConsumption();
                    duracionTotal = duracionTotal + irrigationChild.getDuration();
                }


                // Durations are summed, then the total is multiplied by 60: runs of 30 and 45 give
                // 75, passed as 4500. Consumption is passed as the plain sum.
                ItemIrrigationParent irrigationParent = new ItemIrrigationParent(fecha.getPropertyAsString(0),
                        fecha.getPropertyAsString(1),
                        numeroRiegos,
                        duracionTotal * 60,
                        consumoTotal,
                        irrigationChildren);

                irrigations.add(irrigationParent);
            }
            // Reached only when every group parsed, which is why 200 means a complete reply.
            requestCode = 200;
        } catch (MalformedURLException e) {
            // MalformedURLException and SocketTimeoutException are subclasses of IOException, so
            // their catch blocks must come before the IOException one or the code would not
            // compile.
            requestCode = 404;
            if (e.getMessage() != null) {
                Log.e("Error: ", e.getClass().getName() + " " + e.getMessage());
            } else {
                Log.e("Error: ", e.getClass().getName() + " nulo ");
            }
        } catch (SocketTimeoutException e) {
            requestCode = 408;
            if (e.getMessage() != null) {
                Log.e("Error: ", e.getClass().getName() + " " + e.getMessage());
            } else {
                Log.e("Error: ", e.getClass().getName() + " nulo ");
            }
        } catch (IOException e) {
            requestCode = 400;
            if (e.getMessage() != null) {
                Log.e("Error: ", e.getClass().getName() + " " + e.getMessage());
            } else {
                Log.e("Error: ", e.getClass().getName() + " nulo ");
            }
        } catch (XmlPullParserException e) {
            requestCode = 415;
            if (e.getMessage() != null) {
                Log.e("Error: ", e.getClass().getName() + " " + e.getMessage());
            } else {
                Log.e("Error: ", e.getClass().getName() + " nulo ");
            }
        } catch (Exception e) {
            // Catches whatever else goes wrong while reading the reply, such as a failed cast or a
            // number format error.
            requestCode = 418;
            if (e.getMessage() != null) {
                Log.e("Error: ", e.getClass().getName() + " " + e.getMessage());
            } else {
                Log.e("Error: ", e.getClass().getName() + " nulo ");
            }
        }
        // On any failure this is the list built so far, since each group is added only once it is
        // complete.
        return irrigations;
    }

    /**
     * Downloads the current page again into a fresh list.
     */
    private void refreshContent() {
        // A new list object is assigned before the task runs, and onPreExecute then clears that
        // same new list.
        irrigationParents = new ArrayList<>();
        new DescargaListadoPpalAsync().execute();
    }


    /**
     * Confirms deleting one run. Status 3 takes the send-delete path, and any other status takes
     * the resend-delete path. Both start BorrarSecuenciaAsincrono and differ only in the progress
     * text.
     */
    public void borrarRiego(final IrrigationChild irrigation) {
        this.irrigationChildSeleccionado = irrigation;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getResources().getString(R.string.confirmar));
        builder.setMessage("Va a borrar el riego seleccionado para el sector " + irrigation.getUdr() + ", ¿Desea continuar con la operación?");
        builder.setPositiveButton(getActivity().getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (irrigationChildSeleccionado.getStatus() == 3) {
                    iniciarBorrado();
                } else {
                    iniciarReenvioBorrado();
                }

            }
        });
        builder.setNegativeButton(getActivity().getResources().getString(android.R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Same confirmation as borrarRiego, but it always takes iniciarBorrado whatever the run's
     * status.
     */
    public void reenviarBorrado(final IrrigationChild irrigation) {
        this.irrigationChildSeleccionado = irrigation;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getResources().getString(R.string.confirmar));
        builder.setMessage("Va a borrar el riego seleccionado para el sector " + irrigation.getUdr() + ", ¿Desea continuar con la operación?");
        builder.setPositiveButton(getActivity().getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                iniciarBorrado();

            }
        });
        builder.setNegativeButton(getActivity().getResources().getString(android.R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Confirms sending an SMS for one run. On yes, iniciarSms shows progress and runs SendSMS,
     * which calls enviarSms.
     */
    public void enviarSMS(final IrrigationChild irrigation) {
        this.irrigationChildSeleccionado = irrigation;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getResources().getString(R.string.confirmar));
        builder.setMessage("Va a enviar un SMS para el riego seleccionado del sector " + irrigation.getUdr() + ", ¿Desea continuar con la operación?");
        builder.setPositiveButton(getActivity().getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                iniciarSms();

            }
        });
        builder.setNegativeButton(getActivity().getResources().getString(android.R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Confirms resending a run's order. On yes, iniciarReenvio shows progress and runs
     * ReenviarRiego, which calls resend.
     */
    public void reenviarRiego(final IrrigationChild irrigation) {
        this.irrigationChildSeleccionado = irrigation;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getResources().getString(R.string.confirmar));
        builder.setMessage("Va a reenviar la orden de riego para el sector " + irrigation.getUdr() + ", ¿Desea continuar con la operación?");
        builder.setPositiveButton(getActivity().getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                iniciarReenvio();

            }
        });
        builder.setNegativeButton(getActivity().getResources().getString(android.R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Each iniciar method replaces pDialog before starting its task, because that task's
     * onPostExecute cancels whatever pDialog holds when it finishes.
     */
    public void iniciarBorrado() {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Enviando borrado");
        pDialog.show();
        new BorrarSecuenciaAsincrono().execute();
    }

    public void iniciarReenvioBorrado() {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Reenviado borrado");
        pDialog.show();
        new BorrarSecuenciaAsincrono().execute();
    }

    public void iniciarSms() {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Enviando SMS");
        pDialog.show();
        new SendSMS().execute();
    }

    public void iniciarReenvio() {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Enviando borrado");
        pDialog.show();
        new ReenviarRiego().execute();
    }

    /**
     * Runs on a background thread from the async tasks. It sends the cancel for
     * irrigationChildSeleccionado, so that field must be set before the task starts.
     */
    public String enviarBorrado() {
        // Sends the run's idConcesion with the user token and returns the server's reply as text.
        String METHOD_NAME = "cancel";
        String NAMESPACE = "dornenor.guardas/";
        String URL = EndPoints.getBaseUrl();
        String SOAP_ACTION = NAMESPACE + METHOD_NAME;
        SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
        Request.addProperty("idConcesion", irrigationChildSeleccionado.getIdConcesion());
        Request.addProperty("userToken", getArguments().get("userToken"));
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(Request);
        HttpTransportSE httpTransport = new HttpTransportSE(URL);
        String aux = "";
        try {
            httpTransport.call(SOAP_ACTION, soapEnvelope);
            SoapPrimitive response = (SoapPrimitive) soapEnvelope.getResponse();
            aux = response.toString();
        } catch (Exception E) {
            Log.e("ERROR", E.getClass().getName() + " " + E.getMessage());
            // Any failure becomes "0", the same value the callers test for failure, so a server
            // reply of "0" also counts as a failure.
            aux = "0";
        }


        return aux;
    }

    /**
     * Same request shape as enviarBorrado against sendSMS. It also returns "0" on any exception.
     */
    public String enviarSms() {
        String METHOD_NAME = "sendSMS";
        String NAMESPACE = "dornenor.guardas/";
        String URL = EndPoints.getBaseUrl();
        String SOAP_ACTION = NAMESPACE + METHOD_NAME;
        SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
        Request.addProperty("idConcesion", irrigationChildSeleccionado.getIdConcesion());
        Request.addProperty("userToken", getArguments().get("userToken"));
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(Request);
        HttpTransportSE httpTransport = new HttpTransportSE(URL);
        String aux = "";
        try {
            httpTransport.call(SOAP_ACTION, soapEnvelope);
            SoapPrimitive response = (SoapPrimitive) soapEnvelope.getResponse();
            aux = response.toString();
        } catch (Exception E) {
            Log.e("ERROR", E.getClass().getName() + " " + E.getMessage());
            aux = "0";
        }


        return aux;
    }

    /**
     * Same request shape as enviarBorrado against resend. It also returns "0" on any exception.
     */
    public String resend() {
        String METHOD_NAME = "resend";
        String NAMESPACE = "dornenor.guardas/";
        String URL = EndPoints.getBaseUrl();
        String SOAP_ACTION = NAMESPACE + METHOD_NAME;
        SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
        Request.addProperty("idConcesion", irrigationChildSeleccionado.getIdConcesion());
        Request.addProperty("userToken", getArguments().get("userToken"));
        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapEnvelope.dotNet = true;
        soapEnvelope.setOutputSoapObject(Request);
        HttpTransportSE httpTransport = new HttpTransportSE(URL);
        String aux = "";
        try {
            httpTransport.call(SOAP_ACTION, soapEnvelope);
            SoapPrimitive response = (SoapPrimitive) soapEnvelope.getResponse();
            aux = response.toString();
        } catch (Exception E) {
            Log.e("ERROR", E.getClass().getName() + " " + E.getMessage());
            aux = "0";
        }


        return aux;
    }

    /**
     * After each download, chooses the date group to show first and attaches the scroll listener
     * that loads further pages.
     */
    public void cargarLista() {
        ArrayList<String> fechaParse2 = new ArrayList<>();
        for (int i = 0; i < irrigationParents.size(); i++) {
            fechaParse2.add(irrigationParents.get(i).getFechaParse());
            Log.d("FECHA", irrigationParents.get(i).getFechaParse());
        }
        // today keeps the current time of day, while parsed dates fall at midnight. So today's own
        // date gives a small positive result and is counted as past.
        final Calendar today = Calendar.getInstance();

        // maxTime starts at Long.MAX_VALUE and minTime at Long.MIN_VALUE, so any past or future
        // date can be picked. finalIndex stays 0 when no date qualifies.
        long maxTime = Long.MAX_VALUE;
        long minTime = Long.MIN_VALUE;
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter2 = new SimpleDateFormat("dd/MM/yyyy");
        finalIndex = 0;
        for (int i = 0; i < fechaParse2.size(); i++) {
            long result;
            try {
                Date date1 = formatter2.parse(fechaParse2.get(i));
                calendar.setTime(date1);
                // result is today minus the date, in milliseconds: positive for past dates and
                // negative for future ones. A date one day ahead gives about -86400000.
                result = today.getTimeInMillis() - calendar.getTimeInMillis();
                Log.e("TIME", String.valueOf(result));
                // The future branch keeps the result closest to 0 from below, and the past branch
                // keeps the smallest non-negative one. Both write finalIndex, so it ends on the
                // last index that improved either record: for dates 10 days ago then 2 days ahead,
                // it ends at 1.
                if (result < 0) {
                    if (minTime < result) {
                        minTime = result;
                        finalIndex = i;
                    }

                } else {
                    if (maxTime > result) {
                        maxTime = result;
                        finalIndex = i;
                    }
                }


            } catch (Exception e) {
                Log.e("ERROR", e.getMessage());
            }


        }
        // The listener is replaced on every download, so only one is active. totalItemCount counts
        // flattened rows, including the children of expanded groups.
        mRiegosListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(!isFirstTime){
                    Log.e("AL FINAL", String.valueOf(firstVisibleItem));
                    Log.e("AL FINAL", String.valueOf(visibleItemCount));
                    Log.e("AL FINAL", String.valueOf(totalItemCount));
                    // Skips lists that fit on screen, where being at the bottom does not mean more
                    // content was asked for.
                    if (totalItemCount > visibleItemCount) {

                        // Load the next page when the end of the list is reached and the last groups are collapsed
                        boolean loadMore =
                                view.getAdapter() != null && ((visibleItemCount + firstVisibleItem) >= totalItemCount)
                                        && (totalItemCount != mPrevTotalItemCount) && (riegosAdapter.getGroupCount() >= 7) && !mRiegosListView.isGroupExpanded(riegosAdapter.getGroupCount()-1) && !mRiegosListView.isGroupExpanded(riegosAdapter.getGroupCount()-2);
                        if (loadMore) {

                            // Recorded before refreshContent runs, so the scroll callbacks fired
                            // while the next page loads see the same total and do not load again.
                            mPrevTotalItemCount = totalItemCount;

                        }
                        if (loadMore) {
                            // Moves to the next page. The download replaces irrigationParents, so
                            // the list shows only the new page rather than appending to the old
                            // one.
                            pageNumber++;
                            // With 7 or more rows, index is set one above the first visible row,
                            // and onPostExecute selects it as a group position.
                            if ((totalItemCount - 7) >= 0) {
                                index = (firstVisibleItem - 1);
                            } else {
                                index = 0;
                            }
                            refreshContent();
                        }

                    }
                }

            }
        });

    }

    private class ReenviarRiego extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return resend();
        }

        @Override
        protected void onPostExecute(String aux) {
            if (getActivity() == null) return;
            // The dialog is cancelled before the list download starts, because that download's
            // onPreExecute assigns a new ProgressDialog to pDialog and a later cancel would close
            // it instead.
            pDialog.cancel();
            // Only "0" counts as failure, so any other reply text is reported as success and
            // reloads the list.
            if (aux.equals("0")) {
                Toast.makeText(getActivity(), "No se ha podido reenviar el riego", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), "Riego reenviado", Toast.LENGTH_LONG).show();
                // The reload uses the current pageNumber, so the page being viewed is fetched
                // again.
                new DescargaListadoPpalAsync().execute();
            }

        }
    }

    private class SendSMS extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return enviarSms();
        }

        @Override
        protected void onPostExecute(String aux) {
            if (getActivity() == null) return;
            pDialog.cancel();
            // Same result handling as ReenviarRiego, with SMS messages.
            if (aux.equals("0")) {
                Toast.makeText(getActivity(), "No se ha podido enviar el SMS", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), "SMS enviado", Toast.LENGTH_LONG).show();
                new DescargaListadoPpalAsync().execute();
            }

        }
    }

    private class ReeBorrarSecuenciaAsincrono extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return enviarBorrado();
        }

        @Override
        protected void onPostExecute(String aux) {
            if (getActivity() == null) return;
            pDialog.cancel();
            if (aux.equals("0")) {
                Toast.makeText(getActivity(), "No se ha podido eliminar el riego", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), "Riego borrado", Toast.LENGTH_LONG).show();
                new DescargaListadoPpalAsync().execute();
            }

        }
    }

    /**
     * Background step shared by iniciarBorrado and iniciarReenvioBorrado. It sends the cancel for
     * irrigationChildSeleccionado and reloads the list when the reply is not "0".
     */
    private class BorrarSecuenciaAsincrono extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return enviarBorrado();
        }

        @Override
        protected void onPostExecute(String aux) {
            if (getActivity() == null) return;
            pDialog.cancel();
            if (aux.equals("0")) {
                Toast.makeText(getActivity(), "No se ha podido eliminar el riego", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), "Riego borrado", Toast.LENGTH_LONG).show();
                new DescargaListadoPpalAsync().execute();
            }

        }
    }


    /**
     * Downloads the current page and rebuilds the list. It is started by refreshContent and after
     * every successful action, and each run creates its own progress dialog.
     */
    private class DescargaListadoPpalAsync extends AsyncTask<Void, Void,
            ArrayList<ItemIrrigationParent>> {

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Descargando Riegos. Espere...");
            pDialog.setIndeterminate(false);
            // Not cancellable, so the user cannot dismiss the dialog while the list below is being
            // cleared and refilled.
            pDialog.setCancelable(false);
            pDialog.show();
            // Clears whatever list irrigationParents refers to right now: the fresh one from
            // refreshContent, or the list the current adapter holds when an action task starts the
            // download.
            irrigationParents.clear();
        }


        @Override
        protected ArrayList<ItemIrrigationParent> doInBackground(Void... args) {

            return descargarListaRiegos();
        }

        @Override
        protected void onPostExecute(ArrayList<ItemIrrigationParent> result) {
            // If the fragment has left its activity, the UI is not touched and the result is
            // dropped.
            if (getActivity() == null) return;
            // The result is appended to a list emptied in onPreExecute, so the list holds exactly
            // this page's groups.
            irrigationParents.addAll(result);

            pDialog.cancel();
            // requestCode is 200 only when the whole reply was read.
            if (requestCode != 200)
                Toast.makeText(getActivity(), "Ha habido un error al consultar los datos, vuelva a intentarlo", Toast.LENGTH_LONG).show();
            // Hidden after any finished download, successful or not.
            txtLoadData.setVisibility(View.GONE);

            // A new adapter is built each time, not the old one refreshed, so expansion state from
            // the previous page is lost.
            riegosAdapter = new RiegosAdapter(
                    IrrigationListFragment.this, irrigationParents, getActivity());
            mRiegosListView.setAdapter(riegosAdapter);
            mSwipeRefreshLayout.setRefreshing(false);
            // cargarLista runs after setAdapter because its scroll listener reads riegosAdapter
            // and the list's adapter.
            cargarLista();
            // index 0 means no page load has set a scroll position, so the date closest to today
            // from cargarLista is selected instead.
            if(index == 0){
                mRiegosListView.setSelectedGroup(finalIndex);
            }else{
                mRiegosListView.setSelectedGroup(index);
            }
            // Cleared only after the first cargarLista call, so the scroll listener's first
            // attachment does not count as a user scroll.
            if(isFirstTime){
                isFirstTime = false;
            }
            Log.d("INDEX", String.valueOf(index));
            Log.d("FINALINDEX", String.valueOf(finalIndex));


        }
    }

}
