/*
 * Shows UnidadRiego items in a list, each row with the unit's name and its regante text. Rows are
 * inflated once and then reused through a holder kept in the view tag.
 */
package com.dornenor.guardas.adapters;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dornenor.guardas.R;
import com.dornenor.guardas.model.UnidadRiego;

import java.util.ArrayList;

public class NuevoProgUnidadAdapter extends ArrayAdapter<UnidadRiego> {

    private Activity contexto;
    private ArrayList<UnidadRiego> unidadesRiego;

    public class ViewHolderUnidad {
        protected TextView txtNombre;
        protected TextView txtUdrNom;
    }

    public NuevoProgUnidadAdapter(FragmentActivity context, ArrayList<UnidadRiego> unidadesRiego){
        super(context, R.layout.item_lista_unidad_program, unidadesRiego);
        contexto = context;
        this.unidadesRiego = unidadesRiego;
    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View item = convertView;
        ViewHolderUnidad holder;

        // Reads from the list given at construction, which is the same list that ArrayAdapter
        // holds.
        UnidadRiego val = unidadesRiego.get(position);

        if(item == null)
        {
            holder = new ViewHolderUnidad();

            LayoutInflater inflater = contexto.getLayoutInflater();
            item = inflater.inflate(R.layout.item_lista_unidad_program, null);

            // Obtiene una referencia de rótulo de TextView
            holder.txtNombre = (TextView) item.findViewById(R.id.textViewReganteNom);
            holder.txtUdrNom = (TextView) item.findViewById(R.id.textViewUdrNom);
            item.setTag(holder);
        }
        else
        {
            holder = (ViewHolderUnidad) item.getTag();
        }

        // Both texts are set on every bind so that a recycled row shows only this unit's values.
        holder.txtNombre.setText(val.getNombre());
        holder.txtUdrNom.setText(val.getRegante());


        return item;
    }

}
