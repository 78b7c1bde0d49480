/*
 * Shows one device's latest status and sends commands for it, all through SOAP calls to the base
 * URL. onCreate reads the device id and user token from the arguments. onCreateView wires the
 * tiles and starts the first download, which GetDeviceDataAsync runs off the main thread before
 * onPostExecute copies the fields into the views. Location uses a GoogleApiClient that connects in
 * onStart and disconnects in onStop; the GPS button checks permission, reads the last fix and,
 * after the user confirms, sends it with setLocation. The three command tiles each run their own
 * AsyncTask, share the single progress field and turn the server's integer reply into a toast.
 */
package com.dornenor.guardas.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.dornenor.guardas.R;
import com.dornenor.guardas.app.EndPoints;
import com.dornenor.guardas.graph.ActivityBatteryGraph;
import com.dornenor.guardas.graph.ActivityPressureGraph;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Serves as its own GoogleApiClient callback target, because buildGoogleApiClient registers this
 * instance for both connection callbacks and failures.
 */
public class DeviceFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Read from the arguments in onCreate and sent as hydrantId or deviceId in every request; also
     * passed as an extra to both graph activities. Stays 0 when the fragment has no arguments.
     */
    private int DeviceId;
    /**
     * Sent under the property name "token" by getHydrantDataV2 and setLocation, and under
     * "userToken" by the three command calls.
     */
    private String UserToken;
    private OnFragmentInteractionListener mListener;
    private SwipeRefreshLayout  mSwiper;
    /**
     * Holds the most recent download task so that onStop can cancel it. Each downloadData call
     * replaces it.
     */
    private GetDeviceDataAsync deviceAsync;
    private LocationManager mlocManager;
    private RelativeLayout relLayBattery;
    private RelativeLayout relLayPressure;
    private RelativeLayout relLayLocation;
    private RelativeLayout relLayForce;
    private RelativeLayout relLayReset;
    private RelativeLayout relLayRequest;
    /**
     * Shared by the three command tasks: each onPreExecute stores a new dialog here, and each
     * onPostExecute dismisses whichever dialog the field holds at that moment.
     */
    private ProgressDialog progress;

    /**
     * Request code for the location settings screen opened from createNoNetworkDialog;
     * onActivityResult reads coordinates only for this code.
     */
    private final int CODE_MAP = 100;

    /**
     * Values from the last successful getDeviceData call. They are written on the worker thread
     * and read in onPostExecute on the main thread, and are shown exactly as the server sent them.
     */
    private String BatteryDate;
    private String PressureDate;
    private String Serial;
    private String pressure;
    private String battery;
    /**
     * Boxed, so they are null until a download has parsed them; onPostExecute treats null like
     * false and shows the red circle.
     */
    private Boolean presostateSecondary;
    private Boolean positionDetector;
    private Boolean counter;
    private Boolean flowDet;
    private String counterDate;
    private String posDetDate;
    private String presSecDate;
    private String flowDetDate;
    private String counter_port;
    /**
     * Set from reply properties 13 and 14, from a location update the server accepted, or from the
     * extras returned for CODE_MAP.
     */
    private double lat;
    private double lng;


    private TextView txtBatteryDate;
    private TextView txtPressureDate;
    private TextView txtCounterDate;
    private TextView txtPresSecDate;
    private TextView txtPositionDate;
    private TextView txtBatteryValue;
    private TextView txtPressureValue;
    private TextView txtFlowDate;
    private TextView txt_counter_port;

    private ImageButton imgBtnLocation;

    private ImageView imgPresostate;
    private ImageView imgCounter;
    private ImageView imgPosition;
    private ImageView imgFlow;


    /**
     * Both are set in onCreate, so every SOAP call must run after onCreate.
     */
    private String URL;
    private String NAMESPACE;
    /**
     * Parsed from reply property 0 as an int; a non-numeric value fails the whole download before
     * any other field is read.
     */
    private int idTarjeta;

    /**
     * Passed to the Play services error dialog shown by checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;

    /**
     * Last fix from the fused provider. updateLocation and UpdateLocationAsync.onPostExecute both
     * dereference it, so they depend on setLocation having found it non-null before changeLocation
     * is shown.
     */
    private Location mLastLocation;

    // Google client to interact with Google API

    private GoogleApiClient mGoogleApiClient;

    private boolean created=false;

    private LocationRequest mLocationRequest;

    public DeviceFragment() {
        // Required empty public constructor
    }


    /**
     * Stores the id and token under the keys "DeviceId" and "UserToken", which onCreate reads
     * back. Arguments are kept by the framework when the fragment is recreated, unlike constructor
     * fields.
     */
    public static DeviceFragment newInstance(int DeviceId, String userToken) {
        DeviceFragment fragment = new DeviceFragment();
        Bundle args = new Bundle();
        args.putInt("DeviceId", DeviceId);
        args.putString("UserToken",userToken);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used both as the SOAP namespace and as the SOAPAction prefix, e.g. "dornenor.guardas/" +
        // "getHydrantDataV2". The trailing slash is part of every action name.
        NAMESPACE = "dornenor.guardas/";
        // Read once, so a changed base URL only reaches a fragment created after the change.
        URL = EndPoints.getBaseUrl();
        // The application context is used so the manager does not hold a reference to the
        // activity; isNetworkEnabled and isGPSEnabled query it.
        mlocManager = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // Without arguments, DeviceId stays 0 and UserToken stays null, and requests are still
        // sent with those values.
        if (getArguments() != null) {
            DeviceId = getArguments().getInt("DeviceId");
            UserToken = getArguments().getString("UserToken");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_device, container, false);
        // Tapping the battery tile opens the battery graph for this DeviceId; the pressure tile
        // below does the same for the pressure graph.
        relLayBattery = (RelativeLayout) view.findViewById(R.id.relativeLayoutDeviceBattery);
        relLayBattery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityBatteryGraph.class);
                intent.putExtra("DeviceId",DeviceId);
                getActivity().startActivity(intent);
            }
        });
        relLayPressure = (RelativeLayout) view.findViewById(R.id.relativeLayoutDevicePressure);
        relLayPressure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityPressureGraph.class);
                intent.putExtra("DeviceId",DeviceId);
                getActivity().startActivity(intent);
            }
        });
        relLayLocation=(RelativeLayout)view.findViewById(R.id.relativeLayoutLocation);
        relLayForce= (RelativeLayout)view.findViewById(R.id.relativeLayoutForce);
        relLayForce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new task is created on every tap because an AsyncTask instance can be executed
                // only once.
                new ForceComAsync().execute();
            }
        });
        relLayReset=view.findViewById(R.id.rl_configuration);
        relLayReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ResetConfigAsync().execute();
            }
        });
        relLayRequest=view.findViewById(R.id.rl_download_status);
        relLayRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new RequestStatus().execute();
            }
        });
        relLayForce= (RelativeLayout)view.findViewById(R.id.relativeLayoutForce);
        relLayForce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ForceComAsync().execute();
            }
        });
        // The GPS button starts the location flow; setLocation decides whether to ask for
        // permission, show a snackbar or confirm the change.
        imgBtnLocation = view.findViewById(R.id.imageButtonGPS);
        imgBtnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLocation();
            }
        });


        // When Play services are unavailable the client stays null, so onStart never connects it
        // and setLocation ends at its snackbar.
        if (checkPlayServices()) {

            // Building the GoogleApi client
            buildGoogleApiClient();
        }


        txtBatteryDate = (TextView) view.findViewById(R.id.textViewBatteryHour);
        txtPressureDate = (TextView) view.findViewById(R.id.textViewPressureHour);
        txtCounterDate = (TextView) view.findViewById(R.id.textViewCounterHour);
        txtPresSecDate = (TextView) view.findViewById(R.id.textViewPresostateHour);
        txtPositionDate = (TextView) view.findViewById(R.id.textViewPositionDetectorHour);
        txt_counter_port=view.findViewById(R.id.textViewCounter);
        txtBatteryValue=view.findViewById(R.id.textViewBatteryLevel);
        txtPressureValue=view.findViewById(R.id.textViewPressureLevel);
        txtFlowDate=view.findViewById(R.id.textViewFlowDate);
        imgCounter=view.findViewById(R.id.imageViewCounter);
        imgPosition=view.findViewById(R.id.imageViewPosition);
        imgPresostate=view.findViewById(R.id.imageViewPresostate);
        imgFlow=view.findViewById(R.id.imageViewFlow);
        // Views must all be found before downloadData below, since the task's onPostExecute writes
        // to them.
        created=true;
        /* Creo swiper*/
        mSwiper = (SwipeRefreshLayout) view.findViewById(R.id.swiperDevice);
        // Each pull-to-refresh starts a new download; the task's onPostExecute stops the spinner
        // whether the download failed or succeeded.
        mSwiper.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                downloadData();
            }
        });
        // Descargamos los datos del dispositivo
        downloadData();
        return view;
    }

    /**
     * Offers the system location settings. The positive button opens them with CODE_MAP, so the
     * result comes back through onActivityResult.
     */
    private Dialog createNoNetworkDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Información");
        builder.setMessage(getResources().getString(R.string.cant_get_location));
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                //Abro los ajustes de localización
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),CODE_MAP);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        return builder.create();
    }

    /**
     * isProviderEnabled reports whether the provider is switched on in settings, not whether it
     * currently has a fix.
     */
    public boolean isNetworkEnabled() {
        return mlocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public boolean isGPSEnabled() {
        return mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button. OK opens location settings
     * with startActivity, so no result returns to this fragment.
     */
    private void buildAlertMessageNoGps() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity().getApplicationContext());
        builder.setMessage("El GPS está deshabilitado,¿desea habilitarlo?")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Creates the location request and the client without connecting. The client connects in
     * onStart or right after a permission grant, and its callbacks arrive in onConnected,
     * onConnectionSuspended and onConnectionFailed.
     */
    protected synchronized void buildGoogleApiClient() {
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10 * 1000)        // 10 seconds, in milliseconds
                .setFastestInterval(1 * 1000); // 1 second, in milliseconds

        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Requests fine location with code 123 when it is missing, and the answer goes to
     * onRequestPermissionsResult. When it is already granted, it only caches the last fix in
     * mLastLocation.
     */
    private void getLocationPermission() {
        if (ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without a pending rationale, ask the user first through a dialog
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                // shouldShowRequestPermissionRationale is false on a first request and after the
                // user chose not to be asked again; in the second case the system answers a
                // request as denied without showing a dialog.
                showMessageOKCancel("Necesita permitir el acceso a localización",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        REQUEST_CODE_ASK_PERMISSIONS);
                            }
                        });
                // Returning here means the request is made only from OK; Cancel closes the dialog
                // and leaves the permission unrequested.
                return;
            }

            // When a rationale is due, the request goes straight to the system dialog with no
            // explanation first.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_CODE_ASK_PERMISSIONS);
        }else {
            // Only caches the fix; setLocation reads the location again for itself.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            return;
        }

    }

    /**
     * Request code used by both requestPermissions calls and matched in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    /**
     * Cancel has no listener, so it only closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Request code 123 is handled here. Denial, or an empty result from an interrupted request,
     * finishes the hosting activity. A grant replaces the client with a new one and connects it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // Only index 0 is read because a single permission is requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The old client is disconnected first so it does not stay connected after the
                    // field points to the new one.
                    if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
                    buildGoogleApiClient();
                    // Connecting again triggers onConnected, whose permission check now passes.
                    mGoogleApiClient.connect();
                    // Permission Granted
                } else {
                    // Permission Denied
                    Toast.makeText(getActivity(), "La aplicación no puede funcionar", Toast.LENGTH_SHORT).show();
                    // finish closes the whole host activity, not only this fragment.
                    getActivity().finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Without fine or coarse location it asks for the permission and returns. Below API 23 the
     * permission comes with the install, so the last location is read directly. From 23 on it
     * goes through the runtime request.
     */
    @Override
    public void onConnected(Bundle bundle) {
        // Either fine or coarse permission is enough to continue; with neither,
        // getLocationPermission asks for fine location.
        if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            getLocationPermission();
            return;
        }
        // Once connected with google api, retry getting the location if none is known yet
        if (LocationServices.FusedLocationApi.getLastLocation(
                mGoogleApiClient) != null) {
        }
        else{
            Log.i("TAG","Got no location.");
            // Below M, the check above has already passed, so the read is allowed. From M on,
            // getLocationPermission runs: with fine granted it caches the fix, and with only
            // coarse granted it requests fine.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            }else{
                getLocationPermission();
            }
        }
    }

    /**
     * Returns true only for SUCCESS. A recoverable error shows the Play services dialog with code
     * 1000, and any other error shows a toast; both return false. It also runs on every onResume,
     * but only onCreateView builds the client after a true result.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(),
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(getActivity(),
                        "Este dispositivo no es compatible con la localización GPS.",
                        Toast.LENGTH_LONG)
                        .show();

            }
            return false;
        }

        return true;
    }

    /**
     * Requires fine or coarse permission, otherwise it asks for it. A null last location, or a
     * client that is missing or not connected yet, shows a snackbar. Otherwise the user must
     * confirm before anything is sent.
     */
    private void setLocation () {
        if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            getLocationPermission();
            return;
        }
        // A client that exists but is still connecting also gives null here, so a tap just after
        // onStart shows the snackbar.
        mLastLocation = mGoogleApiClient == null || !mGoogleApiClient.isConnected() ? null
                : LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if (mLastLocation != null) {
            // changeLocation only asks for confirmation; the send happens from the dialog's
            // positive button.
            changeLocation();
        } else {
            Snackbar.make(imgBtnLocation.getRootView(),"No ha sido posible obtener la localización, compruebe su conexión e inténtelo otra vez",Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Null when Play services were unavailable while the view was created.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Repeats the check on every resume, so the error dialog or toast can appear again each
        // time.
        checkPlayServices();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logs the error code: there is no resolution or retry, and setLocation keeps showing
        // its snackbar while the client is disconnected.
        Log.i("hola", "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects straight away after a suspension; onConnected runs again once the connection
        // is restored.
        mGoogleApiClient.connect();
    }

    /**
     * Forwards the uri to the host activity only while attached, because onDetach clears the
     * listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws at attach time, so a host that lacks the listener fails immediately rather than
        // at a later callback.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a detached fragment keeps no reference to its former activity.
        mListener = null;
    }

    /**
     * doInBackground returns whether the download succeeded. On a failure onPostExecute shows an
     * error and leaves the values on screen as they were.
     */
    private class GetDeviceDataAsync extends AsyncTask<Void, Integer, Boolean> {

        /**
         * Runs on a worker thread; the fields it fills are read on the main thread in
         * onPostExecute.
         */
        protected Boolean doInBackground(Void... params) {
            return getDeviceData();
        }

        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("PASAAQUI", "PASAAQUI");
        }

        /**
         * The refresh spinner is stopped first, so it also ends when the download failed.
         */
        protected void onPostExecute(Boolean result) {
            // getActivity is null once the fragment has been detached before the reply arrives;
            // returning here avoids showing toasts without a context.
            if (getActivity() == null) return;
            if (mSwiper.isRefreshing()) {
                mSwiper.setRefreshing(false);
            }
            if (!result) {
                Toast.makeText(getActivity(), "Ha habido un error al consultar los datos, vuelva a intentarlo", Toast.LENGTH_LONG).show();
                return;
            }

            txtBatteryDate.setText(BatteryDate);
            txtPressureDate.setText(PressureDate);
            txtCounterDate.setText(counterDate);
            txtPositionDate.setText(posDetDate);
            txtPresSecDate.setText(presSecDate);
            txtFlowDate.setText(flowDetDate);
            txt_counter_port.setText("Contador "+counter_port);
            // States stay null when the download failed
            if (Boolean.TRUE.equals(counter))
                imgCounter.setBackgroundResource(R.drawable.circle_green);
            else
                imgCounter.setBackgroundResource(R.drawable.circle_red);
            // Boolean.TRUE.equals avoids auto-unboxing, which would throw a NullPointerException
            // on a null field.
            if (Boolean.TRUE.equals(presostateSecondary))
                imgPresostate.setBackgroundResource(R.drawable.circle_green);
            else
                imgPresostate.setBackgroundResource(R.drawable.circle_red);
            if (Boolean.TRUE.equals(positionDetector))
                imgPosition.setBackgroundResource(R.drawable.circle_green);
            else
                imgPosition.setBackgroundResource(R.drawable.circle_red);
            if (Boolean.TRUE.equals(flowDet))
                imgFlow.setBackgroundResource(R.drawable.circle_green);
            else
                imgFlow.setBackgroundResource(R.drawable.circle_red);
            // Battery and pressure are shown exactly as the server sent them, with no unit or
            // formatting added.
            txtBatteryValue.setText("Batería:"+battery);
            txtPressureValue.setText("Presión:"+pressure);
        }
    }

    /**
     * Sends the last fix as decimal strings, so a latitude of 43.5 is sent as "43.5". Returns true
     * only when the reply text is "true", in any letter case; any other text or any exception
     * gives false. It performs network I/O, so it must run off the main thread, as
     * UpdateLocationAsync does.
     */
    public boolean updateLocation() {
        SoapObject request = new SoapObject(NAMESPACE, "setLocation");

        request.addProperty("deviceId", DeviceId);
        request.addProperty("token", UserToken);
        request.addProperty("lat", String.valueOf(mLastLocation.getLatitude()));
        request.addProperty("lon", String.valueOf(mLastLocation.getLongitude()));
        Log.e("ID DE RESULTADOS", String.valueOf(DeviceId));

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Switches ksoap2 to its .NET-compatible request encoding; every call in this class sets
        // it the same way.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // A new transport is created for each call, so no state is kept between requests.
        HttpTransportSE transport = new HttpTransportSE(URL);

        try {
            // The SOAPAction header is the namespace plus the method name, e.g. NAMESPACE followed
            // by "setLocation".
            transport.call(NAMESPACE + "setLocation", envelope);
            // A reply that is not a primitive throws ClassCastException, which the catch turns
            // into false.
            SoapPrimitive resultado = (SoapPrimitive) envelope.getResponse();
            return Boolean.parseBoolean(resultado.toString());
        } catch (Exception e) {
            Log.e("ERROR", e.getClass().getName() + " " + e.getMessage());
            return false;
        }

    }

    /**
     * Creates a new task on each call because an AsyncTask runs only once; execute uses the
     * default serial executor, so overlapping refreshes run one after another.
     */
    public void downloadData() {
        deviceAsync = new GetDeviceDataAsync();
        deviceAsync.execute();
    }

    /**
     * Reads the device status from getHydrantDataV2. The reply is parsed by position, so indices 0
     * to 15 must keep the server's field order. A parse error stops at the failing field, and the
     * fields before it keep their new values. Returns false when the call or the parsing failed.
     */
    public boolean getDeviceData() {
        SoapObject request = new SoapObject(NAMESPACE, "getHydrantDataV2");

        request.addProperty("token", UserToken);
        request.addProperty("hydrantId", DeviceId);
        Log.e("ID DE RESULTADOS", String.valueOf(DeviceId));

        //Definimos el tipo de envelope de la transación
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        HttpTransportSE transport = new HttpTransportSE(URL);

        try {
            transport.call(NAMESPACE + "getHydrantDataV2", envelope);
            // A reply that is not a complex object, or that has fewer than 16 properties, throws
            // and leads to false.
            SoapObject resultado = (SoapObject) envelope.getResponse();
            Log.e("NUMERO DE RESULTADOS", String.valueOf(resultado.getPropertyCount()));

            // Read first, so a non-numeric id aborts the parse before any displayed field changes.
            idTarjeta = Integer.parseInt(resultado.getPropertyAsString(0));
            battery=resultado.getPropertyAsString(1);
            BatteryDate = resultado.getPropertyAsString(2);
            pressure=resultado.getPropertyAsString(3);
            PressureDate = resultado.getPropertyAsString(4);
            // Boolean.parseBoolean is true only for "true" in any letter case; "1" or an empty
            // string gives false without throwing.
            positionDetector = Boolean.parseBoolean(resultado.getPropertyAsString(5));
            posDetDate = resultado.getPropertyAsString(6);
            counter = Boolean.parseBoolean(resultado.getPropertyAsString(7));
            counterDate = resultado.getPropertyAsString(8);
            presostateSecondary = Boolean.parseBoolean(resultado.getPropertyAsString(9));
            presSecDate = resultado.getPropertyAsString(10);
            flowDet=Boolean.parseBoolean(resultado.getPropertyAsString(11));
            flowDetDate=resultado.getPropertyAsString(12);
            // Double.parseDouble throws on empty or non-numeric text, leaving lat, lng and
            // counter_port unchanged while the fields before them already hold new values.
            lat = Double.parseDouble(resultado.getPropertyAsString(13));
            lng = Double.parseDouble(resultado.getPropertyAsString(14));
            counter_port=resultado.getPropertyAsString(15);
            return true;

        } catch (Exception e) {
            Log.e("ERROR", e.getClass().getName() + " " + e.getMessage());
            return false;
        }
    }



    @Override
    public void onStop() {
        super.onStop();
        // cancel(true) interrupts the worker thread. A cancelled task skips onPostExecute, so the
        // refresh spinner is not stopped by it.
        if (deviceAsync!=null&&deviceAsync.getStatus()== AsyncTask.Status.RUNNING) deviceAsync.cancel(true);
        // onStart connects the client again.
        if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only CODE_MAP with RESULT_OK and non-null data updates lat and lng; a missing extra
        // makes that coordinate 0.
        if (requestCode==CODE_MAP){
            if (resultCode== Activity.RESULT_OK){
                if (data!=null){
                    Snackbar.make(imgBtnLocation.getRootView(),"Localización cambiada",Snackbar.LENGTH_SHORT).show();
                    lat = data.getDoubleExtra("lat",0);
                    lng = data.getDoubleExtra("lng",0);
                }
            }
        }
    }

    /**
     * doInBackground returns the server's answer. lat and lng take mLastLocation's values only when
     * the server accepted them; otherwise an error is shown.
     */
    private class UpdateLocationAsync extends AsyncTask<Void, Integer, Boolean> {

        /**
         * Runs updateLocation on a worker thread and hands its boolean to onPostExecute.
         */
        protected Boolean doInBackground(Void... params) {
            return updateLocation();
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(Boolean result) {
            if (getActivity() == null) return;
            if (result) {
                // Stores the coordinates just accepted by the server as the device's location.
                lat=mLastLocation.getLatitude();
                lng=mLastLocation.getLongitude();
            } else {
                Toast.makeText(getActivity(), "Ha habido un error al enviar los datos", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Uses the framework AlertDialog rather than the support one. The negative button only closes
     * the dialog, so nothing is sent unless the user confirms.
     */
    private void changeLocation () {

        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(getActivity());
        dialog.setTitle("Localización");
        dialog.setMessage("Va a cambiar la localización de su programador, para ello utilizará su localización actual, ¿desea cambiarla?");
        dialog.setNegativeButton(getResources().getString(android.R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Cancelo
            }
        });
        dialog.setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Creates a new task for each confirmation, since a task can run only once.
                UpdateLocationAsync async = new UpdateLocationAsync();
                async.execute();
            }
        });
        dialog.show();

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    /**
     * Asks the server to force communication with the device. doInBackground returns the server's
     * integer, or 500 when the call, cast or parse fails; onPostExecute gives 200, 401 and 404
     * their own toasts and sends every other value to the generic error message.
     */
    private class ForceComAsync extends AsyncTask<Void,Integer,Integer>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancellable, indeterminate dialog blocks the screen until onPostExecute
            // dismisses it.
            progress=new ProgressDialog(getActivity());
            progress.setMessage("Enviando orden...");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
            Log.e("PASAAQUI","PASAAQUI");

        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // Starts at 500 so that any failure shows the same message as a server reply of 500.
            int retVal=500;
            SoapObject request = new SoapObject(NAMESPACE, "forceCommunication");

            request.addProperty("userToken", UserToken);
            request.addProperty("hydrantId", DeviceId);
            Log.e("ID DE RESULTADOS", String.valueOf(DeviceId));

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            try {
                transport.call(NAMESPACE + "forceCommunication", envelope);
                SoapPrimitive resultado = (SoapPrimitive) envelope.getResponse();
                // Parses the reply text as a decimal code, e.g. "200"; non-numeric text throws and
                // leaves 500.
                retVal= Integer.parseInt(resultado.toString());

            }catch (Exception ex){

            }

            return retVal;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Returns before the dismiss below, so the dialog is dismissed only while the fragment
            // is attached.
            if (getActivity() == null) return;
            // integer is a boxed Integer; comparing it with an int literal unboxes it, so values
            // are compared, not references.
            if (integer==200){
                Toast.makeText(getActivity().getApplicationContext(),"Orden enviada",Toast.LENGTH_LONG).show();
            }else if (integer==401){
                Toast.makeText(getActivity().getApplicationContext(),"Usuario no autorizado",Toast.LENGTH_LONG).show();
            }else if (integer==404){
                Toast.makeText(getActivity().getApplicationContext(),"No se ha podido enviar la orden",Toast.LENGTH_LONG).show();
            }else if (integer==500){
                Toast.makeText(getActivity().getApplicationContext(),"Ha habido un error al enviar la orden, vuelva a intentarlo",Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(getActivity().getApplicationContext(),"Ha habido un error al  enviar la orden, vuelva a intentarlo",Toast.LENGTH_LONG).show();

            }

            // Checks isShowing so that a dialog already dismissed is not dismissed twice.
            if (progress!=null&&progress.isShowing()){
                progress.dismiss();
            }
        }
    }

    /**
     * Follows the same flow as ForceComAsync, but calls resetConfig for the device and shares the
     * same progress field and reply codes.
     */
    private class ResetConfigAsync extends AsyncTask<Void,Integer,Integer>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress=new ProgressDialog(getActivity());
            progress.setMessage("Enviando orden...");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
            Log.e("PASAAQUI","PASAAQUI");

        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // Starts at 500 so that a failed call, cast or parse reports the same error as a
            // server reply of 500.
            int retVal=500;
            SoapObject request = new SoapObject(NAMESPACE, "resetConfig");

            request.addProperty("userToken", UserToken);
            request.addProperty("hydrantId", DeviceId);
            Log.e("ID DE RESULTADOS", String.valueOf(DeviceId));

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            try {
                // Sent with the same userToken and hydrantId properties as forceCommunication.
                transport.call(NAMESPACE + "resetConfig", envelope);
                SoapPrimitive resultado = (SoapPrimitive) envelope.getResponse();
                retVal= Integer.parseInt(resultado.toString());

            }catch (Exception ex){

            }

            return retVal;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            if (getActivity() == null) return;
            // 200 means the order was accepted; 401, 404 and 500 get distinct messages, and any
            // other value gets the generic one.
            if (integer==200){
                Toast.makeText(getActivity().getApplicationContext(),"Orden enviada",Toast.LENGTH_LONG).show();
            }else if (integer==401){
                Toast.makeText(getActivity().getApplicationContext(),"Usuario no autorizado",Toast.LENGTH_LONG).show();
            }else if (integer==404){
                Toast.makeText(getActivity().getApplicationContext(),"No se ha podido enviar la orden",Toast.LENGTH_LONG).show();
            }else if (integer==500){
                Toast.makeText(getActivity().getApplicationContext(),"Ha habido un error al enviar la orden, vuelva a intentarlo",Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(getActivity().getApplicationContext(),"Ha habido un error al  enviar la orden, vuelva a intentarlo",Toast.LENGTH_LONG).show();

            }

            if (progress!=null&&progress.isShowing()){
                progress.dismiss();
            }
        }
    }

    /**
     * Follows the same flow as ForceComAsync, but calls requestStatus; it only reports whether the
     * order was sent and does not refresh the screen, which needs a pull-to-refresh.
     */
    private class RequestStatus extends AsyncTask<Void, Integer,Integer>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress=new ProgressDialog(getActivity());
            progress.setMessage("Enviando orden...");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
            Log.e("PASAAQUI","PASAAQUI");

        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // Starts at 500 so that any exception in the call below reports the standard error
            // message.
            int retVal=500;
            SoapObject request = new SoapObject(NAMESPACE, "requestStatus");

            request.addProperty("userToken", UserToken);
            request.addProperty("hydrantId", DeviceId);
            Log.e("ID DE RESULTADOS", String.valueOf(DeviceId));

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE transport = new HttpTransportSE(URL);
            try {
                transport.call(NAMESPACE + "requestStatus", envelope);
                SoapPrimitive resultado = (SoapPrimitive) envelope.getResponse();
                // Non-numeric reply text throws NumberFormatException, which the empty catch
                // swallows, leaving retVal at 500.
                retVal= Integer.parseInt(resultado.toString());

            }catch (Exception ex){

            }

            return retVal;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            if (getActivity() == null) return;
            // Maps the reply code to a toast in the same way as the other two command tasks.
            if (integer==200){
                Toast.makeText(getActivity().getApplicationContext(),"Orden enviada",Toast.LENGTH_LONG).show();
            }else if (integer==401){
                Toast.makeText(getActivity().getApplicationContext(),"Usuario no autorizado",Toast.LENGTH_LONG).show();
            }else if (integer==404){
                Toast.makeText(getActivity().getApplicationContext(),"No se ha podido enviar la orden",Toast.LENGTH_LONG).show();
            }else if (integer==500){
                Toast.makeText(getActivity().getApplicationContext(),"Ha habido un error al enviar la orden, vuelva a intentarlo",Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(getActivity().getApplicationContext(),"Ha habido un error al  enviar la orden, vuelva a intentarlo",Toast.LENGTH_LONG).show();

            }

            // Dismisses whichever dialog the shared field holds, which may belong to a command
            // started later.
            if (progress!=null&&progress.isShowing()){
                progress.dismiss();
            }
        }
    }
}
