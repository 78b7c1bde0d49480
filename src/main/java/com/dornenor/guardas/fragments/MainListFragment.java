/*
 * Shows the hydrants held by MainActivity in an expandable list with total and irrigating counts.
 * It switches between that list, an empty view and a no-connection view. The fragment downloads
 * nothing itself: a swipe asks the activity to run downloadHydrants. updateList stops the spinner
 * and redraws from the activity's hydrants list and hydrantsSuccess flag. The host must be a
 * MainActivity, because onCreate casts it, and it must implement OnFragmentInteractionListener,
 * because onAttach checks this. Stored login credentials are read from the app's private
 * preferences file.
 */
package com.dornenor.guardas.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornenor.guardas.R;
import com.dornenor.guardas.activity.MainActivity;
import com.dornenor.guardas.adapters.HydrantsExpandableAdapter;

public class MainListFragment extends Fragment {
    public SwipeRefreshLayout mSwiper;
    private RelativeLayout emptyView, noConnView;
    private ImageView imgMap;
    private TextView txtTotal, txtRegando;
    /**
     * Host activity while attached; set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    // Shared preferences
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    /**
     * Set in onCreate by casting the host, which throws ClassCastException if the host is another
     * activity.
     */
    private MainActivity mainActivity;

    public ExpandableListView mExpandableListView;
    /**
     * Wraps mainActivity.hydrants itself, so notifyDataSetChanged in updateList shows changes the
     * activity makes to that list.
     */
    public HydrantsExpandableAdapter mExpandableAdapter;
    /**
     * Found by the same id as mSwiper, so both fields refer to one view. The listener set on it
     * later replaces the one set through mSwiper, though both call downloadHydrants.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView ui_hot;

    public MainListFragment() {
        // Required empty public constructor
    }

    public static MainListFragment newInstance() {
        MainListFragment fragment = new MainListFragment();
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
        // Any other host fails at attach time with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main_list, container,
                false);
        mSwiper = (SwipeRefreshLayout) view
                .findViewById(R.id.swipeRefreshLayoutMain);
        mSwiper.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                mainActivity.downloadHydrants();
            }
        });

        emptyView = (RelativeLayout) view
                .findViewById(R.id.emptyMain);
        noConnView = (RelativeLayout) view
                .findViewById(R.id.emptyConexion);
        txtTotal = (TextView) view.findViewById(R.id.textViewHidTotal);
        txtRegando = (TextView) view.findViewById(R.id.textViewHidReg);

        mExpandableListView = (ExpandableListView) view
                .findViewById(R.id.expandableListViewMain);

        // mainActivity is already set here, because onCreate runs before onCreateView.
        mExpandableAdapter = new HydrantsExpandableAdapter(getActivity(), mainActivity.hydrants, mainActivity);
        mExpandableListView.setAdapter(mExpandableAdapter);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayoutMain);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                 mainActivity.downloadHydrants();
            }
        });

        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning false leaves the default group expand and collapse behaviour in place.
                return false;
            }
        });

        imgMap = (ImageView) view.findViewById(R.id.imageViewMap);

        // Posting defers setRefreshing until the view is attached, so the spinner shows from the
        // start until updateList stops it.
        mSwipeRefreshLayout.post(new Runnable() {

            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
        mSharedPreferences = getActivity()
                .getSharedPreferences(
                        getString(R.string.preference_file_key),
                        Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
        setHasOptionsMenu(true);

    }

    // Refresca la vista con los hidrantes descargados por la actividad
    public void updateList() {
        int regando = 0;

        if (mSwiper.isRefreshing()) {
            mSwiper.setRefreshing(false);
        }

        // Three outcomes: any hydrants show the list. With none, hydrantsSuccess == 0 shows the
        // no-connection view, and any other value shows the empty-list view.
        if (mainActivity.hydrants.size() > 0) {
            noConnView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            mExpandableListView.setVisibility(View.VISIBLE);
            mExpandableAdapter.notifyDataSetChanged();
        } else {
            // Si no hay conexion se muestra la vista de sin conexion
            if (mainActivity.hydrantsSuccess == 0) {
                emptyView.setVisibility(View.GONE);
                noConnView.setVisibility(View.VISIBLE);
                noConnView.invalidate();
            } else { // Si la descarga fue correcta se muestra la vista de lista vacia
                emptyView.setVisibility(View.VISIBLE);
                noConnView.setVisibility(View.GONE);
                emptyView.invalidate();
            }
            mExpandableListView.setVisibility(View.GONE);
        }

        // Counts hydrants whose irrigating value is exactly 1; for example, 5 hydrants with two at
        // 1 show "Total de programadores 5" and "Regando: 2".
        for (int i = 0; i < mainActivity.hydrants.size(); i++) {
            if (mainActivity.hydrants.get(i).getIrrigating() == 1) {
                regando++;
            }
        }

        txtTotal.setText("Total de programadores " + mainActivity.hydrants.size());
        txtRegando.setText("Regando: " + regando);
    }

    /**
     * Returns "" when no user name has been saved; getPassword behaves the same way for the
     * password.
     */
    public String getUsuario() {
        return mSharedPreferences.getString("lUsuario", "");
    }

    public String getPassword() {
        return mSharedPreferences.getString("lPassword", "");
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
