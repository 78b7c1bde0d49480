/*
 * Shows Intercambio records in a list and narrows them by code. The full list stays in lineas,
 * while mFilteredList holds what is shown. getCount, getItem and getView all read mFilteredList.
 * The filter swaps mFilteredList for a new list, or back to lineas, and then asks the list to
 * redraw. Each row is coloured by its ack text and by who it is addressed to.
 */
package com.dornenor.guardas.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornenor.guardas.R;
import com.dornenor.guardas.model.Intercambio;

import java.util.ArrayList;

public class IntercambioAdapter extends ArrayAdapter<Intercambio> implements Filterable {

    private Activity contexto;
    /**
     * The full, unfiltered list. The filter always searches this list, never the current filtered
     * one, so each new query starts from every record.
     */
    private ArrayList<Intercambio> lineas;

    /**
     * Caches a row's child views so that a recycled row skips the findViewById lookups.
     */
    public class ViewHolderIntercambio {
        public TextView txtCodigo;
        public TextView txtDato;
        public TextView txtAck;
        public TextView txtSistema;
        public TextView txtFecha;
        public LinearLayout ll_contenedor;


    }

    public IntercambioAdapter(Activity context, ArrayList<Intercambio> intercambio) {
        super(context, R.layout.item_intercambio, intercambio);
        contexto = context;
        lineas = intercambio;
        // Starts by showing every record. mFilteredList and lineas are the same list object until
        // a non-empty query replaces mFilteredList with a new result list.
        mFilteredList=intercambio;

    }

    @Override
    public int getCount() {
        // Counts the filtered list, not the adapter's own list, so the list view sees only the
        // matching rows.
        return this.mFilteredList.size();
    }

    @Override
    public Intercambio getItem(int position) {
        return this.mFilteredList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position in the current filtered list, so the same record gets a
        // different id after filtering.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View item = convertView;
        ViewHolderIntercambio holder;

        Intercambio intercambio = getItem(position);

        // A null convertView means there is no row to recycle, so one is inflated and its holder
        // is stored in the tag. Otherwise the holder is taken back from the tag.
        if(item == null) {
            holder = new ViewHolderIntercambio();

            LayoutInflater inflater = contexto.getLayoutInflater();
            item = inflater.inflate(R.layout.item_intercambio, null);

            // Obtiene una referencia de rótulo de TextView
            holder.txtCodigo = (TextView) item.findViewById(R.id.txtCodigo);
            holder.txtDato = (TextView) item.findViewById(R.id.txtDato);
            holder.txtAck = (TextView) item.findViewById(R.id.txtAck);
            holder.txtSistema = (TextView) item.findViewById(R.id.txtSistema);
            holder.txtFecha = (TextView) item.findViewById(R.id.txtFechaIntercambio);
            holder.ll_contenedor = (LinearLayout) item.findViewById(R.id.ll_contenedor);

            // Asocia el contenedor a la vista
            item.setTag(holder);
        }
        else {
            holder = (ViewHolderIntercambio) item.getTag();
        }

        holder.txtCodigo.setText(intercambio.getCodigo());
        holder.txtDato.setText(intercambio.getDato());

        // Only an ack text of exactly "6" turns green; any other value is set to black. Both
        // branches are needed because a recycled row keeps its previous colour. getAck must not
        // return null here.
        if(intercambio.getAck().equals("6")){
            holder.txtAck.setTextColor(contexto.getResources().getColor(R.color.colorGreenCom));
        } else {
            holder.txtAck.setTextColor(contexto.getResources().getColor(R.color.colorBlack));
        }

        holder.txtAck.setText(intercambio.getAck());
        holder.txtFecha.setText(intercambio.getFecha());
        // Rows addressed to "SISTEMA" (exact, case-sensitive match) are labelled Sistema on light
        // blue. Every other row is labelled Campo on translucent green. Both branches set the
        // background so that a recycled row never keeps the old one.
        if(intercambio.getDirigido().equals("SISTEMA")){
            holder.txtSistema.setText("Sistema");
            holder.ll_contenedor.setBackgroundColor(contexto.getResources().getColor(R.color.colorLightBlue));
        } else {
            holder.txtSistema.setText("Campo");
            holder.ll_contenedor.setBackgroundColor(contexto.getResources().getColor(R.color.colorGreenTransparent));
        }

        return item;
    }

    private IntercambioFilter mIntercambioFilter;
    private ArrayList<Intercambio> mFilteredList;


    @Override
    public Filter getFilter(){
        // Created lazily and then reused, so repeated calls share one filter.
        if(mIntercambioFilter == null){
            mIntercambioFilter = new IntercambioFilter();
        }
        return mIntercambioFilter;
    }
    private class IntercambioFilter extends Filter {

        /**
         * Android's Filter runs this off the UI thread. A record matches when its code contains
         * the query, ignoring case: the query "Ab" keeps the codes "AB12" and "xab3" but not
         * "A-B". A null or empty query returns lineas itself, which restores the full list.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            final FilterResults oReturn = new FilterResults();
            final ArrayList<Intercambio> results = new ArrayList<Intercambio>();

            if ((constraint != null) && (constraint.length() > 0)){
                Log.e("COMPROBANDO", "COMPROBANDO");

                for (final Intercambio intercambio : lineas) {

                    if (intercambio.getCodigo().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        Log.e("SUMA", "SUMA");
                        results.add(intercambio);
                    }
                }
                oReturn.count = results.size();
                oReturn.values = results;
            } else {
                Log.e("NADA", "NADA");
                oReturn.count = lineas.size();
                oReturn.values = lineas;

            }
            return oReturn;
        }

        /**
         * Runs on the UI thread. It replaces the shown list with the result and redraws.
         * performFiltering always puts an ArrayList<Intercambio> in values, which is why the
         * unchecked cast holds.
         */
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,FilterResults results) {
            mFilteredList = (ArrayList<Intercambio>) results.values;
            notifyDataSetChanged();
        }

    }


}
