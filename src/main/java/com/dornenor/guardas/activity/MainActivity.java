/*
 * Runs the main screen, which puts a list fragment and a map fragment in a ViewPager, follows the
 * device location through the fused location client, and starts SOAP calls to the server from the
 * options menu. Filter choices are saved in SharedPreferences and read back by descargarListaHid
 * when DownloadHydrants runs. That task's result replaces the shared hydrants list, tells both
 * fragments to redraw, and then starts device registration for notifications. Reports kept in
 * SQLite that are not yet sent are uploaded one at a time by SendMantainentData, and DownloadOPC
 * fetches station readings into a dialog. The lifecycle order matters: onCreate builds the client
 * and pages, onResume connects, onConnected gets a location or asks for permission, and onPause
 * stops updates and disconnects.
 */
package com.dornenor.guardas.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.iid.FirebaseInstanceId;
import com.dornenor.guardas.R;
import com.dornenor.guardas.adapters.ViewPagerAdapter;
import com.dornenor.guardas.app.EndPoints;
import com.dornenor.guardas.fragments.MainListFragment;
import com.dornenor.guardas.fragments.MyMapFragment;
import com.dornenor.guardas.helpers.SQLiteHelper;
import com.dornenor.guardas.model.Hydrant;
import com.dornenor.guardas.model.IrrigationChild;
import com.dornenor.guardas.model.Report;
import com.dornenor.guardas.model.StationOPC;
import com.dornenor.guardas.refactored.presentation.dialog.CalendarDialog;
import com.dornenor.guardas.refactored.presentation.dialog.SelectFilterDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Acts as the listener for both fragments, both dialogs, the location client's connection events
 * and location updates, so all of these call back into this one instance.
 */
public class MainActivity extends AppCompatActivity implements MainListFragment.OnFragmentInteractionListener,
        MyMapFragment.OnFragmentInteractionListener, GoogleApiClient.ConnectionCallbacks, SelectFilterDialog.FilterDialogInteractionListener, CalendarDialog.CalendarDialogInteractionListener,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Request code passed with the resolution intent started in onConnectionFailed.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    public static final String TAG = "RIEGOAPPMAP";
    /**
     * Set to this instance in onCreate, so it holds whichever MainActivity was created last.
     */
    public static Activity actividad;
    /**
     * NAMESPACE and URL are static and filled in onCreate, so they must be set before any download
     * task runs. Each SOAP action is built as NAMESPACE followed by the method name.
     */
    private static String NAMESPACE;
    private static String URL;
    /**
     * DownloadHydrants clears and refills this same list object rather than replacing it, so any
     * reference held to it sees the new contents.
     */
    public ArrayList<Hydrant> hydrants = new ArrayList<>();
    /**
     * Set to 1 when descargarListaHid starts and back to 0 if the call or the parsing throws.
     */
    public int hydrantsSuccess = 0;
    CalendarDialog calendarDialog;
    SelectFilterDialog filterDialog;
    SQLiteHelper db;
    public ViewPager mPager;
    Toolbar toolbar;
    /**
     * Status of the upload that finished last. SendMantainentData sets it to -1 before its loop,
     * to 1 before each call, and then to the server's integer or to 0 on an exception, so after
     * the loop it reflects only the final report.
     */
    int uploadSuccess;
    private GoogleApiClient client;
    private SearchView searchView;
    private TextView txtUserName;
    private TextView txtUserNick;
    private TextView ui_hot;
    private MenuItem searchMenuItem;
    /**
     * The titles follow the order in which the fragments are added in onCreate: page 0 is the list
     * and page 1 is the map, which is why the menu code tests for getCurrentItem() == 1.
     */
    private CharSequence[] Titles;
    private String regId;
    /**
     * Read from preferences in DownloadHydrants.onPreExecute, sent with getHidrantesv3, and tested
     * for null in iniciarRegistro.
     */
    private String userToken;
    private MyMapFragment myMapFragment;
    private MainListFragment mainListFragment;
    private ViewPagerAdapter mViewPagerAdapter;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    /**
     * Filled by DownloadOPC.onPostExecute. OPCDialog reads index 0, and index 1 when it exists.
     */
    private ArrayList<StationOPC> mStations;
    /**
     * pDialog is shared by SendMantainentData and DownloadOPC, and each of them creates a new one
     * in onPreExecute.
     */
    private ProgressDialog progress, pDialog;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set by handleNewLocation to the local date format and the local time format joined by a
     * space.
     */
    private String mLastUpdateTime;
    private LocationRequest mLocationRequest;
    private Location mCurrentLocation;
    /**
     * tipoFiltrado is the status filter index sent as "filtrado". filtroSector is the sector index
     * chosen in dialogOptions. hot_number is the last badge count given to updateHotCount.
     */
    private int tipoFiltrado, filtroSector, hot_number;
    private ArrayList<Integer> mSelectedItems;
    /**
     * reports holds every report from the database. reportsToSend holds only those not yet sent,
     * and SendMantainentData walks that list.
     */
    private ArrayList<Report> reports, reportsToSend;

    /**
     * Sets the defaults. tipoFiltrado starts at 10 but takes the saved "filter" preference
     * (default 0) when the filter menu opens. numOfTabs is 2, which matches the two titles and the
     * two fragments added in onCreate.
     */
    public MainActivity() {
        tipoFiltrado = 10;
        filtroSector = 3;
        regId = "";
        Titles = new CharSequence[]{"Listado", "Mapa"};
        numOfTabs = 2;
        uploadSuccess = 0;
    }

    int numOfTabs;
    public SearchView mSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This helper is used by the report menu item to list reports and by SendMantainentData to
        // mark them as sent.
        db = new SQLiteHelper(this);
        // Every preference write in this class goes through the single mEditor and ends with
        // commit(), so each write is saved to disk at once.
        mSharedPreferences = this.getSharedPreferences(this.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
        NAMESPACE = "dornenor.guardas/";
        URL = EndPoints.getBaseUrl();
        // Set before the layout is inflated, so the static reference is ready while the fragments
        // are being created.
        actividad = this;
        this.setContentView(R.layout.activity_main);
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setTitle("Guardas");
        // Builds the location request and client here, before onResume connects the client.
        this.buildLocationApi();
        // The fragments must be added in this order, list and then map, so that page index 1 is
        // the map as the menu code expects.
        mViewPagerAdapter = new ViewPagerAdapter(this.getSupportFragmentManager(), Titles, numOfTabs);
        mainListFragment = new MainListFragment();
        mainListFragment = MainListFragment.newInstance();
        this.mViewPagerAdapter.addFragment(this.mainListFragment);
        myMapFragment = new MyMapFragment();
        myMapFragment = MyMapFragment.newInstance();
        this.mViewPagerAdapter.addFragment(this.myMapFragment);
        mPager = (ViewPager) this.findViewById(R.id.viewPagerMain);
        // With two pages and a limit of 1, the page that is not on screen is kept alive too.
        this.mPager.setOffscreenPageLimit(1);
        this.mPager.setAdapter(this.mViewPagerAdapter);
    }

    /**
     * The client is built with this activity as both connection listener and failure listener, and
     * with the LocationServices API. onRequestPermissionsResult calls this again after a grant,
     * which replaces the request and the client; the new client is connected at the next onResume.
     */
    private void buildLocationApi() {
        // Updates arrive every 10 s and are accepted as often as every 1 s.
        mLocationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(10000L).setFastestInterval(1000L);
        mGoogleApiClient = (new GoogleApiClient.Builder(this)).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
    }

    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    /**
     * Has three paths. If the permission is missing and no rationale is called for, a dialog is
     * shown and its OK makes the request. If a rationale is called for, the request is made at
     * once. If the permission is already granted, location updates start on the connected client.
     */
    private void getLocationPermission() {
        if (ActivityCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                this.showMessageOKCancel("Necesita permitir el acceso a localización", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_ASK_PERMISSIONS);
                    }
                });
                // Returns so that the request is made only from the dialog's OK button and not a
                // second time here.
                return;
            }

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, this.REQUEST_CODE_ASK_PERMISSIONS);
        } else {
            LocationServices.FusedLocationApi.requestLocationUpdates(this.mGoogleApiClient, this.mLocationRequest, this);
        }

    }


    /**
     * Cancel has no listener, so it only closes the dialog; no permission is requested and no
     * location updates start.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        (new AlertDialog.Builder(this)).setMessage(message).setPositiveButton("OK", okListener).setNegativeButton("Cancel", null).create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant rebuilds the location request and client. A denial, or an empty result from an
        // interrupted request, finishes the activity.
        if (requestCode != REQUEST_CODE_ASK_PERMISSIONS) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.buildLocationApi();
        } else {
            Toast.makeText(this, "La aplicación no puede funcionar", Toast.LENGTH_SHORT).show();
            this.finish();
        }

    }

    @Override
    public void onConnected(Bundle bundle) {
        Location location = LocationServices.FusedLocationApi.getLastLocation(this.mGoogleApiClient);
        if (location == null) {
            Log.i(TAG, "Got no location.");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Returns only when both the fine and the coarse permission are missing; either
                // one is enough to go on and request updates.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                LocationServices.FusedLocationApi.requestLocationUpdates(this.mGoogleApiClient, this.mLocationRequest, this);
            } else {
                this.getLocationPermission();
            }
        } else {
            Log.i(TAG, "Location not null.");
            this.handleNewLocation(location);
        }

        Log.i(TAG, "Location services connected.");
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Only logs the suspension; nothing here reconnects the client.
        Log.i(TAG, "Location services suspended. Please reconnect.");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // When Play services offers a resolution, its activity is started with request code 9000.
        // Otherwise only the error code is logged.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Log.i(TAG, "Location services connection failed with code " + connectionResult.getErrorCode());
        }

    }

    @Override
    public void onLocationChanged(Location location) {
        this.handleNewLocation(location);
    }

    /**
     * Keeps the latest fix in mCurrentLocation and stamps mLastUpdateTime with the current date
     * and time.
     */
    private void handleNewLocation(Location location) {
        mCurrentLocation = location;
        double currentLatitude = this.mCurrentLocation.getLatitude();
        double currentLongitude = this.mCurrentLocation.getLongitude();
        LatLng latLng = new LatLng(currentLatitude, currentLongitude);
        this.mLastUpdateTime = DateFormat.getDateInstance().format(new Date()) + " " + DateFormat.getTimeInstance().format(new Date());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Connects on every resume, which leads to onConnected.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Updates are removed while the client is still connected, and then it disconnects. If the
        // client never connected, both steps are skipped.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(this.mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns the superclass result; the items themselves are inflated in
        // onPrepareOptionsMenu.
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This runs each time the menu is prepared, so it clears first to keep items from being
        // added twice.
        menu.clear();
        MenuInflater inflater = this.getMenuInflater();
        // EndPoints.isParamoMedio() picks between two menu resources.
        if (EndPoints.isParamoMedio()) {
            inflater.inflate(R.menu.menu_main, menu);
        } else {
            inflater.inflate(R.menu.menu_main_sin_opc, menu);
        }

        MenuItem item = menu.findItem(R.id.action_push_notif);
        // Gives the notification item a custom action view and keeps its badge TextView in ui_hot
        // so that updateHotCount can draw counts on it.
        MenuItemCompat.setActionView(item, R.layout.action_bar_notifitcation_icon);
        View count = MenuItemCompat.getActionView(item);
        ui_hot = (TextView) count.findViewById(R.id.hotlist_hot);
        // A missing "notificaciones" value counts as 0, which hides the badge.
        this.updateHotCount(mSharedPreferences.getInt("notificaciones", 0));
        // The listener attaches itself to the view in its constructor, so the object needs no
        // variable. A click sets the stored count to 0, commits it, redraws the badge from the
        // committed value, and opens the notification list with -1 for both idEquipo and
        // tipoEquipo.
        new MyMenuItemStuffListener(count, "Show hot message") {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ActivityListadoNotificaciones.class);
                MainActivity.this.mEditor.putInt("notificaciones", 0);
                MainActivity.this.mEditor.commit();
                MainActivity.this.updateHotCount(MainActivity.this.mSharedPreferences.getInt("notificaciones", 0));
                intent.putExtra("idEquipo", -1);
                intent.putExtra("tipoEquipo", -1);
                MainActivity.this.startActivity(intent);
            }
        };
        SearchManager searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        // The search view is read from the search item's action view and set up with this
        // activity's searchable info.
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
        mSearchView.setSubmitButtonEnabled(true);
        mSearchView.setQueryHint("Buscar...");
        // Suggestions are wired only if the map page (index 1) is on screen when the menu is
        // prepared.
        if (this.mPager.getCurrentItem() == 1) {
            mSearchView.setSuggestionsAdapter(myMapFragment.placesNameAdapter);
            mSearchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
                @Override
                public boolean onSuggestionSelect(int position) {
                    return true;
                }

                @Override
                public boolean onSuggestionClick(int position) {
                    // Column 0 of the suggestion cursor holds the marker id as text. For example,
                    // a row whose column 0 is "42" moves the camera to mMarkers.get(42) at zoom 10
                    // and opens that marker's info window.
                    myMapFragment.placesNameAdapter.getCursor().moveToPosition(position);
                    int id = Integer.parseInt(myMapFragment.placesNameAdapter.getCursor().getString(0));
                    LatLng latLng = myMapFragment.mMarkers.get(id).getPosition();
                    myMapFragment.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10.0F));
                    myMapFragment.mMarkers.get(id).showInfoWindow();
                    return true;
                }
            });
        }

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to the SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // On the map page each change requeries the place adapter and sets it again as the
                // suggestions source. The list filter below runs on either page, so the list
                // always follows the query.
                if (MainActivity.this.mPager.getCurrentItem() == 1) {
                    myMapFragment.populateAdapter(newText);
                    mSearchView.setSuggestionsAdapter(myMapFragment.placesNameAdapter);
                }

                mainListFragment.mExpandableAdapter.getFilter().filter(newText);
                return true;
            }
        });
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus the item collapses, the query is cleared without being submitted
                // (false), and the view returns to its icon.
                if (!hasFocus) {
                    searchItem.collapseActionView();
                    mSearchView.setQuery("", false);
                    mSearchView.setIconified(true);
                }

            }
        });
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    public void onFilterAccepted(String[] result, boolean[] sectors) {

        this.storeArray(sectors, "sector");
        this.storeStrArray(result, "filter");
        this.downloadHydrants();
    }

    @Override
    public void onFilterCancelled() {
    }

    /**
     * Saves the count and, once the badge view exists, updates it on the UI thread, so it can be
     * called from any thread. If the menu has not been prepared, ui_hot is null and only
     * hot_number changes. A count of 0 makes the badge INVISIBLE, which keeps its space; any other
     * count shows the number.
     */
    public void updateHotCount(final int new_hot_number) {
        hot_number = new_hot_number;
        if (ui_hot != null) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (new_hot_number == 0) {
                        ui_hot.setVisibility(View.INVISIBLE);
                    } else {
                        ui_hot.setVisibility(View.VISIBLE);
                        ui_hot.setText(Integer.toString(new_hot_number));
                    }

                }
            });
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every case breaks out to the superclass call at the end, so each item also passes
        // through the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_filter:
                // The saved index (default 0) is preselected. A click on an item changes
                // tipoFiltrado at once, but only OK stores it under "filter" and starts a
                // download.
                tipoFiltrado = mSharedPreferences.getInt("filter", 0);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setSingleChoiceItems(R.array.filtrados, tipoFiltrado, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tipoFiltrado = which;
                    }
                });
                alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mEditor.putInt("filter", tipoFiltrado);
                        mEditor.commit();
                        (new MainActivity.DownloadHydrants()).execute();
                    }
                });
                alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
                break;
            case R.id.action_sector:
                // The sector dialog is preloaded with the saved flags, and its result comes back
                // through onFilterAccepted or onFilterCancelled.
                filterDialog = new SelectFilterDialog();
                filterDialog.setSelected(this.loadArray("sector"));
                filterDialog.show(this.getSupportFragmentManager(), "");
                break;
            case R.id.action_calendar:
                calendarDialog = new CalendarDialog();
                calendarDialog.show(this.getSupportFragmentManager(), "");
                break;
            case R.id.action_opc:
                (new MainActivity.DownloadOPC()).execute();
                break;
            case R.id.action_settings:
                this.startActivity(new Intent(this, ActivitySettings.class));
                break;
            case R.id.action_info:
                // Uses the framework AlertDialog rather than the support one, with the dialog_info
                // layout and a plain OK button.
                android.app.AlertDialog.Builder infoDialog = new android.app.AlertDialog.Builder(this);
                View mView = this.getLayoutInflater().inflate(R.layout.dialog_info, null);
                infoDialog.setView(mView);
                infoDialog.setTitle("Información");
                infoDialog.setPositiveButton(android.R.string.ok, null);
                infoDialog.show();
                break;
            case R.id.action_about:
                this.startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.action_report:
                // Collects the reports whose sent flag is false. The upload starts only when there
                // is at least one; otherwise a toast is shown.
                reportsToSend = new ArrayList<>();
                reports = db.getAllReports();

                for (Report report : reports) {
                    if (!report.getSent())
                        reportsToSend.add(report);
                }

                if (reportsToSend != null) {
                    if (reportsToSend.size() > 0) {
                        (new MainActivity.SendMantainentData()).execute();
                    } else {
                        Toast.makeText(this.getApplicationContext(), "Sin informes que enviar", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this.getApplicationContext(), "Sin informes que enviar", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }

        // Returns the superclass value for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds, but does not show, a single-choice dialog over arrayID. For irr_status it preselects
     * tipoFiltrado, and for any other array filtroSector. A click writes filtroSector only for the
     * sectors array and tipoFiltrado for any other array, and OK starts DownloadHydrants.
     * mSelectedItems is reset to a new empty list on each call.
     */
    public Dialog dialogOptions(final int arrayID, int title) {
        mSelectedItems = new ArrayList<Integer>();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        int tempTipoFiltrado;
        if (arrayID == R.array.irr_status) {
            tempTipoFiltrado = tipoFiltrado;
        } else {
            tempTipoFiltrado = filtroSector;
        }

        builder.setTitle(title).setSingleChoiceItems(arrayID, tempTipoFiltrado, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (arrayID == R.array.sectors) {
                    filtroSector = which;
                } else {
                    tipoFiltrado = which;
                }

            }
        }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                (new MainActivity.DownloadHydrants()).execute();
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        return builder.create();
    }

    /**
     * Runs on the background thread of DownloadHydrants. It sends the status filter, the saved
     * sector strings and the user token to getHidrantesv3, then builds one Hydrant per top-level
     * property of the reply, each with its list of irrigation children.
     */
    public ArrayList<Hydrant> descargarListaHid() {
        Log.e("DESCARGANDO", "DESCARGANDO");
        ArrayList<Hydrant> hidrantes = new ArrayList<>();
        String[] filters = this.loadStrArray("filter");
        String s = "";

        // Each saved string is followed by '#'. For example, {"1", "3"} gives "1#3#", and an empty
        // array gives "".
        for (int i = 0; i < filters.length; ++i) {
            s = s.concat(filters[i] + "#");
        }

        hydrantsSuccess = 1;
        SoapObject request = new SoapObject(NAMESPACE, "getHidrantesv3");
        request.addProperty("filtrado", tipoFiltrado);
        request.addProperty("sectores", s);
        request.addProperty("userToken", userToken);
        Log.e("PRB", tipoFiltrado + " " + s);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Sets the .NET-style encoding flag on the envelope, as every call in this class does.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        // This call waits up to 60000 ms (60 s). The other calls in this class use the transport's
        // default timeout.
        HttpTransportSE transport = new HttpTransportSE(URL, 60000);
        // With debug on, the transport keeps the request and response dumps.
        transport.debug = true;

        try {
            // The SOAP action is the namespace plus the method name, giving
            // "dornenor.guardas/getHidrantesv3".
            transport.call(NAMESPACE + "getHidrantesv3", envelope);
            SoapObject soapObject = (SoapObject) envelope.getResponse();

            // Fields are read by position, so the order of the server's reply has to match the
            // indexes used below.
            for (int i = 0; i < soapObject.getPropertyCount(); ++i) {
                SoapObject struct = (SoapObject) soapObject.getProperty(i);
                // La propiedad 17 contiene los riegos hijos del hidrante
                SoapObject riegos = (SoapObject) struct.getProperty(17);
                ArrayList<IrrigationChild> hijos = new ArrayList<>();

                // Null child entries are skipped, so hijos may be shorter than the property count.
                for (int j = 0; j < riegos.getPropertyCount(); ++j) {
                    SoapObject riego = (SoapObject) riegos.getProperty(j);
                    if (riego != null) {
                        // Child positions 0 to 14 are passed in order. Positions 0, 3, 4, 6 and 13
                        // are parsed as ints, 5 as a float, and the rest are kept as strings.
                        hijos.add(new IrrigationChild(Integer.parseInt(riego.getProperty(0).toString()), riego.getProperty(1).toString(), riego.getProperty(2).toString(), Integer.parseInt(riego.getProperty(3).toString()), Integer.parseInt(riego.getProperty(4).toString()), Float.parseFloat(riego.getProperty(5).toString()), Integer.parseInt(riego.getProperty(6).toString()), riego.getProperty(7).toString(), riego.getProperty(8).toString(), riego.getProperty(9).toString(), riego.getProperty(10).toString(), riego.getProperty(11).toString(), riego.getProperty(12).toString(), Integer.parseInt(riego.getProperty(13).toString()), riego.getProperty(14).toString()));
                    }
                }

                // Uses positions 0 to 21 except 17, which holds the children. Property 16 is
                // passed before property 15, and 13 and 14 are parsed as doubles.
                Hydrant hidrante = new Hydrant(Integer.parseInt(struct.getProperty(0).toString()), struct.getProperty(1).toString(), struct.getProperty(2).toString(), struct.getProperty(3).toString(), struct.getProperty(4).toString(), Boolean.parseBoolean(struct.getProperty(5).toString()), Integer.parseInt(struct.getProperty(6).toString()), struct.getProperty(7).toString(), struct.getProperty(8).toString(), Integer.parseInt(struct.getProperty(9).toString()), Integer.parseInt(struct.getProperty(10).toString()), Integer.parseInt(struct.getProperty(11).toString()), struct.getProperty(12).toString(), Double.valueOf(Double.parseDouble(struct.getProperty(13).toString())), Double.valueOf(Double.parseDouble(struct.getProperty(14).toString())), Boolean.valueOf(Boolean.parseBoolean(struct.getProperty(16).toString())), Boolean.valueOf(Boolean.parseBoolean(struct.getProperty(15).toString())), struct.getProperty(18).toString(), Boolean.parseBoolean(struct.getProperty(19).toString()), Integer.parseInt(struct.getProperty(20).toString()), Boolean.parseBoolean(struct.getProperty(21).toString()), hijos);
                hidrantes.add(hidrante);
            }
        } catch (Exception ex) {
            if (ex.getMessage() != null) {
                Log.e("Error: ", ex.getClass().getName() + " " + ex.getMessage());
            } else {
                Log.e("Error: ", ex.getClass().getName() + " nulo ");
            }

            hydrantsSuccess = 0;
        }

        return hidrantes;
    }

    /**
     * DownloadHydrants reads userToken with a default of "", so by the time its onPostExecute
     * calls this, the token is normally non-null even when empty.
     */
    private void iniciarRegistro() {
        if (userToken != null) {
            Log.e("USERTOKEN", "El userToken no es nulo");
            (new MainActivity.Registro()).execute(new String[]{"prueba"});
        } else {
            Log.e("USERTOKEN", "El userToken es nulo");
        }

    }

    /**
     * Set by Registro.doInBackground and checked in its onPostExecute.
     */
    private boolean registrado;
    private String SENDER_ID = "SENDER_ID_PLACEHOLDER";

    /**
     * Calls getOPCView with no parameters and reads each station's fields by name. Errors are
     * logged, and the stations parsed before the failure are returned.
     */
    public ArrayList<StationOPC> getStationOpc() {
        ArrayList<StationOPC> sOpcArray = new ArrayList<>();
        SoapObject soapReq = new SoapObject(NAMESPACE, "getOPCView");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(soapReq);
        HttpTransportSE transport = new HttpTransportSE(URL);

        try {
            transport.call(NAMESPACE + "getOPCView", envelope);
            SoapObject soapObject = (SoapObject) envelope.getResponse();

            for (int i = 0; i < soapObject.getPropertyCount(); ++i) {
                SoapObject struct = (SoapObject) soapObject.getProperty(i);
                // Decimal commas are turned into dots before parsing, so "12,5" becomes 12.5f.
                // Integer fields are parsed as they come.
                StationOPC stationOPC = new StationOPC(struct.getPropertyAsString("sector"), struct.getPropertyAsString("fecha"), struct.getPropertyAsString("hInicio"), struct.getPropertyAsString("hFin"), Float.parseFloat(struct.getPropertyAsString("caudalTeorico").replace(',', '.')), Float.parseFloat(struct.getPropertyAsString("caudalReal").replace(',', '.')), Integer.parseInt(struct.getPropertyAsString("hidrantesPedidos")), Integer.parseInt(struct.getPropertyAsString("hidrantesRegando")), Float.parseFloat(struct.getPropertyAsString("presion").replace(',', '.')), Float.parseFloat(struct.getPropertyAsString("aspiracion").replace(',', '.')), struct.getPropertyAsString("fechaOPC"));
                sOpcArray.add(stationOPC);
            }
        } catch (Exception ex) {
            if (ex.getMessage() != null) {
                Log.e("Error: ", ex.getClass().getName() + " " + ex.getMessage());
            } else {
                Log.e("Error: ", ex.getClass().getName() + " nulo ");
            }
        }

        return sOpcArray;
    }

    /**
     * Station 0 fills the A column and station 1, when there is one, fills the B column.
     */
    public Dialog OPCDialog() {
        // The caller must make sure mStations has at least one element, because index 0 is read
        // without a check; DownloadOPC calls this only when the list is not empty. With a single
        // station the B column keeps its layout values.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View opcView = this.getLayoutInflater().inflate(R.layout.dialog_opc, null);
        TextView totalIrrigationA = (TextView) opcView.findViewById(R.id.textViewTotalIrrigation);
        TextView realIrrigationA = (TextView) opcView.findViewById(R.id.textViewRealIrrigation);
        TextView pressureA = (TextView) opcView.findViewById(R.id.textViewPressure);
        TextView hidTotA = (TextView) opcView.findViewById(R.id.textViewHidTot);
        TextView hidRegA = (TextView) opcView.findViewById(R.id.textViewHidReg);
        TextView dateA = (TextView) opcView.findViewById(R.id.textViewDateA);
        TextView totalIrrigationB = (TextView) opcView.findViewById(R.id.textViewTotalIrrigationB);
        TextView realIrrigationB = (TextView) opcView.findViewById(R.id.textViewRealIrrigationB);
        TextView hidTotB = (TextView) opcView.findViewById(R.id.textViewHidTotB);
        TextView hidRegB = (TextView) opcView.findViewById(R.id.textViewHidRegB);
        TextView pressureB = (TextView) opcView.findViewById(R.id.textViewPressureB);
        TextView dateB = (TextView) opcView.findViewById(R.id.textViewDateB);
        totalIrrigationA.setText(String.valueOf(mStations.get(0).getTeoricCaudal()));
        realIrrigationA.setText(String.valueOf(mStations.get(0).getRealCaudal()));
        pressureA.setText(String.valueOf(mStations.get(0).getPressure()));
        hidTotA.setText(String.valueOf(mStations.get(0).getAskedHydrants()));
        hidRegA.setText(String.valueOf(mStations.get(0).getIrrigatingHydrants()));
        dateA.setText(String.valueOf(mStations.get(0).getOpcDate()));
        if (mStations.size() > 1) {
            totalIrrigationB.setText(String.valueOf(mStations.get(1).getTeoricCaudal()));
            realIrrigationB.setText(String.valueOf(mStations.get(1).getRealCaudal()));
            pressureB.setText(String.valueOf(mStations.get(1).getPressure()));
            hidTotB.setText(String.valueOf(mStations.get(1).getAskedHydrants()));
            hidRegB.setText(String.valueOf(mStations.get(1).getIrrigatingHydrants()));
            dateB.setText(String.valueOf(mStations.get(1).getOpcDate()));
        }
        // Cerrar closes the dialog, Grafico opens ConsultaActivity, and Actualizar closes it and
        // runs DownloadOPC again, which builds a fresh dialog.
        builder.setView(opcView).setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("Grafico", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(MainActivity.this, ConsultaActivity.class);
                MainActivity.this.startActivity(i);
            }
        }).setNeutralButton("Actualizar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                (new MainActivity.DownloadOPC()).execute();
            }
        });

        return builder.create();
    }

    /**
     * Saves each flag as name_i and returns the commit result. No size is stored. For example,
     * {true, false} under "sector" gives sector_0 = true and sector_1 = false.
     */
    public boolean storeArray(boolean[] array, String arrayName) {
        for (int i = 0; i < array.length; ++i) {
            mEditor.putBoolean(arrayName + "_" + i, array[i]);
        }

        return mEditor.commit();
    }

    public boolean[] loadArray(String arrayName) {
        // The count comes from the sectores resource and not from what was stored. Missing keys
        // read as false, and any stored entries beyond that count are ignored.
        int tamano = this.getResources().getStringArray(R.array.sectores).length;
        boolean[] array = new boolean[tamano];

        for (int i = 0; i < tamano; ++i) {
            array[i] = mSharedPreferences.getBoolean(arrayName + "_" + i, false);
        }

        return array;
    }


    /**
     * Saves the length as name_size and each element as name_i. For example, {"A", "B"} under
     * "filter" gives filter_size = 2, filter_0 = "A" and filter_1 = "B". Entries left from a
     * longer earlier array stay in the file but are never read, because the saved size bounds
     * loadStrArray.
     */
    public boolean storeStrArray(String[] array, String arrayName) {
        mEditor.putInt(arrayName + "_size", array.length);

        for (int i = 0; i < array.length; ++i) {
            mEditor.putString(arrayName + "_" + i, array[i]);
        }

        return mEditor.commit();
    }

    public String[] loadStrArray(String arrayName) {
        // If nothing was ever saved the size is 0 and an empty array comes back. A missing element
        // comes back as null.
        int tamano = mSharedPreferences.getInt(arrayName + "_size", 0);
        String[] array = new String[tamano];

        for (int i = 0; i < tamano; ++i) {
            array[i] = mSharedPreferences.getString(arrayName + "_" + i, null);
        }

        return array;
    }

    /* -- SEND MANTAINMENT TO SERVER --*/
    private class SendMantainentData extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Shows an indeterminate progress dialog that stays up until onPostExecute cancels it.
            pDialog = new ProgressDialog(MainActivity.this, R.style.AppTheme_Dark_Dialog);
            pDialog.setIndeterminate(true);
            pDialog.setMessage("Enviando informe...");
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            uploadSuccess = -1;

            for (Report report : reportsToSend) {
                byte[] imagen1 = null;
                byte[] imagen2 = null;
                if (report.getImagesUris() != null && report.getImagesUris().size() > 0) {
                    File f0;
                    int size0;
                    // A photo is loaded only when its path is non-null and non-empty and its file
                    // can be read. Otherwise its array is null and the property is sent as null.
                    // The buffer is sized from the file length cast to int.
                    if (report.getImagesUris().get(0) != null && report.getImagesUris().get(0).length() > 0) {
                        f0 = new File(report.getImagesUris().get(0));
                        size0 = (int) f0.length();
                        imagen1 = new byte[size0];

                        try {
                            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(f0));
                            buf.read(imagen1, 0, size0);
                            buf.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            imagen1 = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                            imagen1 = null;
                        }
                    }

                    // The second photo is read only when the list has more than one entry.
                    if (report.getImagesUris().size() > 1 && report.getImagesUris().get(1) != null && report.getImagesUris().get(1).length() > 0) {
                        f0 = new File(report.getImagesUris().get(1));
                        size0 = (int) f0.length();
                        imagen2 = new byte[size0];

                        try {
                            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(f0));
                            buf.read(imagen2, 0, size0);
                            buf.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            imagen2 = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                            imagen2 = null;
                        }
                    }
                }

                uploadSuccess = 1;
                SoapObject sopa = new SoapObject(NAMESPACE, "sendMantainmentv4");
                // The token comes from preferences with "" as the default.
                sopa.addProperty("userToken", mSharedPreferences.getString("userToken", ""));
                sopa.addProperty("hydrantId", Integer.valueOf(report.getHydId()));
                sopa.addProperty("date", report.getDate());
                sopa.addProperty("counter", report.getCounter());
                sopa.addProperty("sim", report.getSIM());
                sopa.addProperty("mantainment", Integer.valueOf(report.getGroup()));
                sopa.addProperty("observations", report.getObservations());
                sopa.addProperty("types", report.getTypes());
                sopa.addProperty("connected", report.getConnected());
                sopa.addProperty("drain", report.getDrain());
                sopa.addProperty("unmount", report.getUmount());
                sopa.addProperty("connected", report.getConnected());
                sopa.addProperty("pending", Boolean.valueOf(report.isPending()));
                // The photos go as byte arrays, and the MarshalBase64 registered on the envelope
                // below is what lets ksoap2 write them as base64.
                sopa.addProperty("photo1", imagen1);
                sopa.addProperty("photo2", imagen2);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                MarshalBase64 marshal = new MarshalBase64();
                marshal.register(envelope);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(sopa);
                HttpTransportSE httpTransport = new HttpTransportSE(URL);

                try {
                    httpTransport.call(NAMESPACE + "sendMantainmentv4", envelope);
                    SoapPrimitive resultsString = (SoapPrimitive) envelope.getResponse();
                    // The server replies with an integer, and only a value above zero counts as
                    // success and marks the report as sent.
                    uploadSuccess = Integer.parseInt(resultsString.toString());
                    if (uploadSuccess > 0) {
                        report.setSent(true);
                        db.updateReport(report);
                    }
                } catch (Exception ex) {
                    if (ex.getMessage() != null) {
                        Log.e("Error: ", ex.getClass().getName() + " " + ex.getMessage());
                    } else {
                        Log.e("Error: ", ex.getClass().getName() + " nulo ");
                    }

                    // A failed report sets 0 and the loop moves on to the next one; that report
                    // stays unsent for a later try.
                    uploadSuccess = 0;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Below 0 means the user was rejected, 0 means failure, and anything above 0 means the
            // last report was created.
            if (uploadSuccess < 0) {
                Toast.makeText(getApplicationContext(), "Usuario incorrecto", Toast.LENGTH_LONG).show();
            } else if (uploadSuccess == 0) {
                Toast.makeText(getApplicationContext(), "No se ha podido crear el informe", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "Informe creado", Toast.LENGTH_LONG).show();
            }

            pDialog.cancel();
        }
    }

    /**
     * Base for an action view listener that attaches itself for both click and long click.
     * Subclasses give the click action, and a long click shows the hint as a toast placed near the
     * icon.
     */
    abstract static class MyMenuItemStuffListener implements View.OnClickListener, View.OnLongClickListener {
        private String hint;
        private View view;

        MyMenuItemStuffListener(View view, String hint) {
            this.view = view;
            this.hint = hint;
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        /**
         * Declared again as abstract, so every subclass must supply the click action.
         */
        @Override
        public abstract void onClick(View v);

        // Muestra la pista junto al icono, o abajo si el icono está en la mitad inferior
        @Override
        public boolean onLongClick(View v) {
            int[] screenPos = new int[2];
            Rect displayFrame = new Rect();
            this.view.getLocationOnScreen(screenPos);
            this.view.getWindowVisibleDisplayFrame(displayFrame);
            Context context = this.view.getContext();
            int width = this.view.getWidth();
            int height = this.view.getHeight();
            // The toast position is decided from the vertical center. For example, a 48 px high
            // icon at y = 20 gives midy = 44. On a frame taller than that the toast goes
            // top-right; with screenWidth 1080, x 1000 and width 48, it sits 1080 − 1000 − 24 = 56
            // px from the right edge and 48 px from the top.
            int midy = screenPos[1] + height / 2;
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            Toast cheatSheet = Toast.makeText(context, this.hint, Toast.LENGTH_SHORT);
            if (midy < displayFrame.height()) {
                cheatSheet.setGravity(Gravity.TOP | Gravity.RIGHT, screenWidth - screenPos[0] - width / 2, height);
            } else {
                cheatSheet.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, height);
            }

            cheatSheet.show();
            return true;
        }
    }

    /**
     * onPreExecute runs on the UI thread, reading the token and starting the list's refresh
     * spinner. The download then runs in the background, and onPostExecute brings the result back
     * to the UI thread.
     */
    private class DownloadHydrants extends AsyncTask<Void, Void, ArrayList<Hydrant>> {
        @Override
        protected void onPreExecute() {
            userToken = mSharedPreferences.getString("userToken", "");
            mainListFragment.mSwiper.setRefreshing(true);

        }

        @Override
        protected ArrayList<Hydrant> doInBackground(Void... params) {
            return descargarListaHid();
        }

        @Override
        protected void onPostExecute(ArrayList<Hydrant> result) {
            // The list is replaced even when the result is empty, so a download that fails before
            // any hydrant is parsed leaves the list empty.
            hydrants.clear();
            hydrants.addAll(result);

            if ((progress != null) && progress.isShowing()) {
                progress.dismiss();
            }

            Log.e("HYDRANTS", String.valueOf(hydrants.size()));
            // Both fragments redraw from the shared hydrants list.
            mainListFragment.updateList();
            myMapFragment.updateMarkers();
            // Registration for notifications runs again after each download.
            iniciarRegistro();
        }
    }

    private class DownloadOPC extends AsyncTask<Void, Void, ArrayList<StationOPC>> {
        @Override
        protected void onPreExecute() {
            // Shows an indeterminate progress dialog until the result arrives.
            pDialog = new ProgressDialog(MainActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
            pDialog.setIndeterminate(true);
            pDialog.setMessage("Cargando datos...");
            pDialog.show();
        }

        @Override
        protected ArrayList<StationOPC> doInBackground(Void... params) {
            return getStationOpc();
        }

        @Override
        protected void onPostExecute(ArrayList<StationOPC> result) {
            mStations = new ArrayList<>();
            // The fetched list takes the place of the one just created. The dialog opens only for
            // a non-empty result, so an empty reply or a failed call just closes the progress.
            mStations = result;
            pDialog.dismiss();
            if (mStations.size() > 0) {
                Dialog d = OPCDialog();
                d.show();
            }

        }
    }




    /**
     * Gets the Firebase token in the background and sends it to the server along with the user and
     * device.
     */
    private class Registro extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // If the Firebase token is null, the isEmpty call on the next line throws and the
                // catch logs it, so registrado keeps its earlier value.
                regId = FirebaseInstanceId.getInstance().getToken();
                Log.e("ID REGISTRO", regId.isEmpty() ? "vacío" : "obtenido");
                registrado = sendRegistrationToServer(regId);
            } catch (Exception ex) {
                if (ex.getMessage() != null) {
                    Log.e("Error: ", ex.getClass().getName() + " " + ex.getMessage());
                } else {
                    Log.e("Error: ", ex.getClass().getName() + " nulo regID ");
                }
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            if (!registrado) {
                Log.e("ERROR NOT", "No se ha podido registrar el usuario para recibir notificaciones");
            }

        }

        /**
         * Sends the stored user token, the device's ANDROID_ID, the Firebase token and the app
         * versionCode to registroClientev2. It returns true only when the server replies with a
         * positive integer; any exception leaves response at 0, so the method returns false.
         */
        public boolean sendRegistrationToServer(String regId) {
            SoapObject sopa = new SoapObject("dornenor.guardas/", "registroClientev2");
            String userTok = mSharedPreferences.getString("userToken", "");
            String deviceID = Settings.Secure.getString(MainActivity.this.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.e("registration-userToken", userTok.isEmpty() ? "vacío" : "presente");
            Log.e("registration-deviceId", deviceID);
            sopa.addProperty("userToken", userTok);
            sopa.addProperty("idDispositivo", deviceID);
            sopa.addProperty("clave", regId);
            sopa.addProperty("numVersion", Integer.valueOf(MainActivity.this.getVersion()));
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(sopa);
            HttpTransportSE httpTransport = new HttpTransportSE(EndPoints.getBaseUrl());
            int response = 0;

            try {
                httpTransport.call("dornenor.guardas/registroClientev2", envelope);
                SoapPrimitive resultsString = (SoapPrimitive) envelope.getResponse();
                response = Integer.parseInt(resultsString.toString());
            } catch (MalformedURLException ex) {
                if (ex.getMessage() != null) {
                    Log.e("Error: ", ex.getClass().getName() + " " + ex.getMessage());
                } else {
                    Log.e("Error: ", ex.getClass().getName() + " nulo1 ");
                }
            } catch (SocketTimeoutException ex) {
                if (ex.getMessage() != null) {
                    Log.e("Error: ", ex.getClass().getName() + " " + ex.getMessage());
                } else {
                    Log.e("Error: ", ex.getClass().getName() + " nulo2 ");
                }
            } catch (IOException ex) {
                if (ex.getMessage() != null) {
                    Log.e("Error: ", ex.getClass().getName() + " " + ex.getMessage());
                } else {
                    Log.e("Error: ", ex.getClass().getName() + " nulo3 ");
                }
            } catch (XmlPullParserException ex) {
                if (ex.getMessage() != null) {
                    Log.e("Error: ", ex.getClass().getName() + " " + ex.getMessage());
                } else {
                    Log.e("Error: ", ex.getClass().getName() + " nulo4 ");
                }
            } catch (Exception ex) {
                if (ex.getMessage() != null) {
                    Log.e("Error: ", ex.getClass().getName() + " " + ex.getMessage());
                } else {
                    Log.e("Error: ", ex.getClass().getName() + " nulo5 ");
                }
            }

            return response > 0;
        }
    }

    /**
     * Returns the versionCode of this app's own package.
     */
    private int getVersion() {
        PackageInfo packageInfo = null;

        try {
            packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageInfo.versionCode;
    }

    /**
     * Entry point used by onFilterAccepted. Each call starts a new DownloadHydrants task.
     */
    public void downloadHydrants() {
        (new MainActivity.DownloadHydrants()).execute();
    }

}
