/*
 * Shows the hydrants held by the hosting MainActivity as markers on a Google map, and lets the
 * user open a hydrant's detail screen or find it by name. onCreateView asks the activity to
 * download hydrants and requests the map asynchronously. onMapReady then installs the info-window
 * and click handlers and calls updateMarkers. updateMarkers rebuilds mMarkers in the same order as
 * the activity's hydrants list, so a marker's index in mMarkers is also its hydrant's index, which
 * every handler relies on. populateAdapter fills the search-suggestion adapter that updateMarkers
 * creates, and updateCamera turns a chosen suggestion back into a marker.
 */
package com.dornenor.guardas.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dornenor.guardas.R;
import com.dornenor.guardas.activity.MainActivity;
import com.dornenor.guardas.activity.VistaHidranteActivity;

import java.util.ArrayList;
import java.util.List;

public class MyMapFragment extends Fragment implements OnMapReadyCallback {
    private OnFragmentInteractionListener mListener;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    public GoogleMap mMap;
    private MainActivity _mainActivity;

    private TextView ui_hot;

    /**
     * Rebuilt by updateMarkers, where entry j is the marker for _mainActivity.hydrants entry j,
     * including hidden ones.
     */
    public List<Marker> mMarkers = new ArrayList<>();
    /**
     * Search-suggestion adapter that updateMarkers creates with no cursor; populateAdapter
     * supplies its rows, and it is null until updateMarkers has run.
     */
    public SimpleCursorAdapter placesNameAdapter;

    public MyMapFragment() {
        // Required empty public constructor
    }

    public static MyMapFragment newInstance() {
        MyMapFragment fragment = new MyMapFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Attaching to a host that does not implement the listener fails at once rather than
            // later.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same preferences file is read again in onInfoWindowClick for the stored userToken.
        mSharedPreferences = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_maps, container, false);
        // The cast requires the host activity to be a MainActivity, whose hydrants list the map
        // reads.
        _mainActivity = (MainActivity) getActivity();
        _mainActivity.downloadHydrants();

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.mapMain);

        // onMapReady is called back later, so mMap stays null until then and updateMarkers must
        // not run before it.
        mapFragment.getMapAsync(this);

        return view;
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Enabling the my-location layer needs location permission already granted, or the Maps
        // SDK throws a SecurityException. Without it MainActivity asks for it.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);

        // Returning null from getInfoWindow keeps the default bubble frame, and only the inner
        // view comes from getInfoContents.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                View infoView = _mainActivity.getLayoutInflater().inflate(R.layout.custom_info_contents, null);
                TextView tvHidName = infoView.findViewById(R.id.textViewMapHidName);
                tvHidName.setText(marker.getTitle());

                // This position doubles as the hydrant index because updateMarkers adds exactly
                // one marker per hydrant, in list order.
                int index = mMarkers.indexOf(marker);

                ImageView infoCom = infoView.findViewById(R.id.imageViewInfoCom);
                if (_mainActivity.hydrants.get(index).isConected()){
                    infoCom.setImageResource(R.drawable.ic_com_on);
                }
                else{
                    infoCom.setImageResource(R.drawable.ic_com_off);
                }

                ImageView infoIrr = infoView.findViewById(R.id.imageViewInfoIrr);
                if (_mainActivity.hydrants.get(index).getIrrigating() == 1){
                    infoIrr.setImageResource(R.drawable.ic_irrigating);
                }
                else{
                    infoIrr.setImageResource(R.drawable.ic_irrigating_off);
                }

                return infoView;
            }
        });

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                int index = mMarkers.indexOf(marker);

                Intent intent = new Intent(getActivity(), VistaHidranteActivity.class);
                // The intent carries the hydrant's name and id, plus the token saved in
                // preferences, to the detail activity.
                intent.putExtra("nomHid", _mainActivity.hydrants.get(index).getName());
                intent.putExtra("idHid", _mainActivity.hydrants.get(index).getIdHidrante());
                intent.putExtra("userToken", mSharedPreferences.getString("userToken", ""));
                startActivity(intent);

            }
        });

        updateMarkers();
    }

    public void updateMarkers(){
        // Clearing both the list and the map makes marker indexes restart at 0 and match the
        // current hydrants list.
        mMarkers.clear();

        mMap.clear();
        for (int j = 0; j < _mainActivity.hydrants.size(); j++) {
            LatLng place = new LatLng(_mainActivity.hydrants.get(j).getLat(), _mainActivity.hydrants.get(j).getLng());
            Marker m = mMap.addMarker(new MarkerOptions()
                    .position(place)
                    .title(_mainActivity.hydrants.get(j).getName())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_hid)));
            // A latitude of exactly 0 counts as no position: the marker is hidden but still added,
            // so indexes stay aligned.
            if (_mainActivity.hydrants.get(j).getLat() == 0){
                m.setVisible(false);
            }
            mMarkers.add(m);
        }

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            public boolean onMarkerClick(Marker marker) {
                marker.showInfoWindow();
                // Returning false lets the map's default click handling run as well as showing the
                // info window.
                return false;
            }
        });

        // Only visible markers are counted, so hidden hydrants at latitude 0 don't drag the view
        // toward the equator.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int i = 0;
        for (Marker m1 : mMarkers) {
            if (m1.isVisible()) {
                builder.include(m1.getPosition());
                i++;
            }
        }
        if (i == 0){//esto es pq no hay a visibles, ponemos una pos default para que no pete
            builder.include(new LatLng(42.380517, -5.704451));
        }

        LatLngBounds bounds = builder.build();
        // The camera centres on the bounds' midpoint at fixed zoom 10 instead of fitting the
        // bounds. For example, visible markers at latitudes 42.0 and 43.0 give a centre latitude
        // of 42.5.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), 10));

        final String[] from = new String[] {"hidName"};
        final int[] to = new int[] {android.R.id.text1};
        // A new adapter with a null cursor replaces the old one on every update, so earlier
        // suggestions are dropped.
        placesNameAdapter = new SimpleCursorAdapter(this.getActivity(),
                R.layout.item_cursor,
                null,
                from,
                to,
                SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public void populateAdapter(String query) {
        // The _ID column stores the marker's index in mMarkers, not a database id.
        final MatrixCursor c = new MatrixCursor(new String[]{ android.provider.BaseColumns._ID, "hidName" });
        for (int i=0; i<mMarkers.size(); i++) {
            // Matching is a case-insensitive prefix test. For example, the query "ri" matches a
            // title "Riego 3" but not "Pozo Riego".
            if (mMarkers.get(i).getTitle().toLowerCase().startsWith(query.toLowerCase()))
                c.addRow(new Object[] {i, mMarkers.get(i).getTitle()});
        }
        // changeCursor swaps in the new rows and closes the previous cursor.
        placesNameAdapter.changeCursor(c);
    }

    /**
     * position is a row in the filtered suggestion cursor, not a marker index.
     */
    public void updateCamera(int position) {
        placesNameAdapter.getCursor().moveToPosition(position);
        // Column 0 is the _ID stored by populateAdapter, read as text and parsed back to the
        // marker index. For example, row 0 holding _ID 5 selects mMarkers entry 5.
        String pos = placesNameAdapter.getCursor().getString(0);
        int index = Integer.parseInt(pos);
        LatLng ln = mMarkers.get(index).getPosition();
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ln, 10));
        mMarkers.get(index).showInfoWindow();
    }
}
