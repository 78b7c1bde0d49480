/*
 * Shows a paged, searchable list of exchanges for one hydrant, downloaded over SOAP. newInstance
 * puts the hydrant id and user token in the arguments bundle, which onCreate and the download read
 * back. A swipe refresh or a scroll to the end of the list starts a DescargaListadoPpalAsync,
 * which runs descargarListaIntercambios off the main thread with the current pageNumber.
 * onPostExecute then installs the rows in a new adapter and calls cargarLista to re-register the
 * scroll listener and restore the scroll position. pageNumber, index and mPrevTotalItemCount are
 * shared by the refresh listener, the scroll listener and the download.
 */
package com.dornenor.guardas.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.dornenor.guardas.R;
import com.dornenor.guardas.adapters.IntercambioAdapter;
import com.dornenor.guardas.app.EndPoints;
import com.dornenor.guardas.model.Intercambio;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class IntercambioListFragment extends Fragment {

    /**
     * Rebuilt after every download and null until the first one finishes, which is why the search
     * listener checks it before filtering.
     */
    private IntercambioAdapter intercambiosAdapter;
    /**
     * Rows currently shown: cleared by a refresh and replaced by each download's result.
     */
    private ArrayList<Intercambio> intercambios = new ArrayList<>();
    private String userToken;
    public SearchView mSearchView;

    // pagina
    private int pageNumber = 0;
    /**
     * List position passed to setSelection in cargarLista after a new adapter is installed, so a
     * page load does not jump back to the top.
     */
    private int index = 0;
    /**
     * totalItemCount at the moment the last page was requested. onScroll keeps firing while a
     * download runs, and the equality check stops a second request for the same total; for
     * example, with 20 rows it stays 20 until more rows arrive.
     */
    private int mPrevTotalItemCount = 0;

    private ListView mIntercambioListView;

    private ProgressDialog pDialog;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * onCreate and descargarListaIntercambios read "userToken" and "idHid" from getArguments(), so
     * a fragment created without these arguments fails there.
     */
    public static IntercambioListFragment newInstance(int idHidrante, String userToken) {
        IntercambioListFragment fragment = new IntercambioListFragment();
        Bundle args = new Bundle();
        args.putInt("idHid", idHidrante);
        args.putString("userToken", userToken);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userToken = getArguments().getString("userToken");
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.intercambio_list_fragment,
                container, false);
        mIntercambioListView = (ListView) view
                .findViewById(R.id.listViewIntercambio);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_intercambio_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts paging from page 1 and scroll position 0, and forgets the
                // total that loaded the last page.
                pageNumber = 1;
                index = 0;
                mPrevTotalItemCount = 0;
                intercambios.clear();
                refreshContent();
            }
        });
        return view;
    }

    /**
     * Runs on the AsyncTask's background thread. A network error, a failed cast or a missing
     * property is logged and the method returns null.
     */
    public ArrayList<Intercambio> descargarListaIntercambios() {

        ArrayList<Intercambio> listaIntercambios = new ArrayList<>();

        // Read again on every download rather than cached in a field.
        int idHidrante = getArguments().getInt("idHid");
        String NAMESPACE = "dornenor.guardas/";
        String METHOD_NAME = "getIntercambioPage";

        // The property names and their order form the request the service expects, and pageNumber
        // is read at call time on the background thread.
        SoapObject soapRequest = new SoapObject(NAMESPACE, METHOD_NAME);
        soapRequest.addProperty("idHidrante", idHidrante);
        soapRequest.addProperty("userToken", userToken);
        soapRequest.addProperty("pageNumber", pageNumber);

        Log.e("HIDRANTE", String.valueOf(idHidrante));

        Log.e("HIDRANTE", String.valueOf(idHidrante));
        SoapSerializationEnvelope soapSerialization = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Switches ksoap2 to its .NET-compatible serialization for the request.
        soapSerialization.dotNet = true;
        soapSerialization.setOutputSoapObject(soapRequest);
        HttpTransportSE httpTransport = new HttpTransportSE(EndPoints.getBaseUrl());

        try {
            // The SOAPAction is the namespace followed by the method name,
            // "dornenor.guardas/getIntercambioPage".
            httpTransport.call(NAMESPACE + METHOD_NAME, soapSerialization);
            // Each child of the response is one row whose first six properties are passed by
            // position to the Intercambio constructor. A child that is not a SoapObject, or one
            // with fewer than six properties, throws, and the whole page is discarded.
            SoapObject responseSoapObject = (SoapObject) soapSerialization
                    .getResponse();

            int cantidad = responseSoapObject.getPropertyCount();
            for (int i = 0; i < cantidad; i++) {
                SoapObject soapObject = (SoapObject) responseSoapObject
                        .getProperty(i);

                Intercambio intercambio = new Intercambio(
                        soapObject.getProperty(0).toString(),
                        soapObject.getProperty(1).toString(),
                        soapObject.getProperty(2).toString(),
                        soapObject.getProperty(3).toString(),
                        soapObject.getProperty(4).toString(),
                        soapObject.getProperty(5).toString());

                listaIntercambios.add(intercambio);
                Log.e("ID", soapObject.getPropertyAsString(0));
                Log.e("NOMBRE", soapObject.getPropertyAsString(3));
            }
        } catch (Exception e) {
            Log.e("ERROR", e.getClass().getName() + " " + e.getMessage());
            // Null tells onPostExecute the download failed, as distinct from an empty list, which
            // means the server returned no rows.
            listaIntercambios = null;
        }
        return listaIntercambios;
    }

    private void refreshContent() {
        // A new task is created on each call, because an AsyncTask instance can be executed only
        // once.
        new DescargaListadoPpalAsync().execute();
    }

    private class DescargaListadoPpalAsync extends AsyncTask<Void, Void, ArrayList<Intercambio>> {

        @Override
        protected void onPreExecute() {
            // Not cancelable by the user; onPostExecute closes it with cancel().
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Descargando Intercambios. Espere...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected ArrayList<Intercambio> doInBackground(Void... params) {
            return descargarListaIntercambios();
        }

        @Override
        protected void onPostExecute(ArrayList<Intercambio> result) {
            // Once the fragment is detached there is no activity for the toast or the adapter, so
            // the result is dropped.
            if (getActivity() == null) return;
            // A failed download keeps the rows already loaded and says so.
            if (result == null) {
                Toast.makeText(getActivity(), "Ha habido un error al consultar los datos, vuelva a intentarlo", Toast.LENGTH_LONG).show();
                result = intercambios;
            }
            // The result replaces the list, and a new adapter is built. Each page the server
            // sends holds the earlier pages' rows too. Any active search filter is dropped.
            intercambios = result;
            pDialog.cancel();

            intercambiosAdapter = new IntercambioAdapter(getActivity(), intercambios);
            mIntercambioListView.setAdapter(intercambiosAdapter);
            mSwipeRefreshLayout.setRefreshing(false);
            // Re-registers the scroll listener and scrolls to index, which the scroll handler set
            // before requesting this page.
            cargarLista();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_intercambio, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        // The search widget is the action view of the menu item.
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        mSearchView.setSubmitButtonEnabled(true);
        mSearchView.setQueryHint("Buscar...");
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Filtering is skipped until rows are loaded; the adapter's count is only the
                // rows the last search kept. Returning true marks the change as handled.
                if (intercambiosAdapter != null)
                    if ((intercambios.size() > 0)) {
                        intercambiosAdapter.getFilter().filter(query);
                    }
                return true;
            }
        });
        // When the search box loses focus, the item collapses, the text is cleared without
        // submitting, and the field returns to its icon.
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    searchItem.collapseActionView();
                    mSearchView.setQuery("", false);
                    mSearchView.setIconified(true);
                }
            }
        });
    }

    // IMPLEMENTACION DE LA CARGA EN MODO SCRAPP
    public void cargarLista() {
        mIntercambioListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // One past the last visible position; for example, first 12 plus 8 visible gives
                // 20, which equals a total of 20, so the end has been reached.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                Log.e("AL FINAL", String.valueOf(firstVisibleItem));
                Log.e("AL FINAL", String.valueOf(visibleItemCount));
                Log.e("AL FINAL", String.valueOf(totalItemCount));
                // Paging is considered only when the rows overflow the screen.
                if ((totalItemCount > visibleItemCount)) { // la lista no cabe en pantalla
                    // Example: with 20 rows loaded, scrolled to the end, and mPrevTotalItemCount
                    // still 0, all four conditions hold and the next page is fetched. A filtered
                    // adapter showing fewer than 20 rows blocks paging.
                    boolean loadMore = view.getAdapter() != null                           // está informado el adaptador
                            && lastInScreen >= totalItemCount        // se ha llegado al final de la lista
                            && (totalItemCount != mPrevTotalItemCount) // no cargamos el mismo set anterior
                            && (intercambiosAdapter.getCount() >= 20); // cogemos 20 por página

                    if (loadMore) {
                        mPrevTotalItemCount = totalItemCount;
                        pageNumber++;
                        // The test holds when totalItemCount is at least 7. The restored position
                        // is then one row above the first visible one, for example 11 when
                        // firstVisibleItem is 12.
                        if ((totalItemCount - 8) + 1 >= 0) {
                            index = firstVisibleItem - 1;
                        } else {
                            index = 0;
                        }
                        refreshContent();
                    }
                }
            }
        });
        // After a refresh index is 0, so the list returns to the top.
        mIntercambioListView.setSelection(index);
    }
}
