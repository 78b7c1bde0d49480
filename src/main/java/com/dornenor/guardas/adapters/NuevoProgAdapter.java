/*
 * Shows Valvula items as a plain list of names. Each row has a single text field, filled from the
 * valve at that position in the list passed in.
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
import com.dornenor.guardas.model.Valvula;

import java.util.ArrayList;

public class NuevoProgAdapter extends ArrayAdapter<Valvula> {

    private Activity contexto;
    private ArrayList<Valvula> valvulas;

    public class ViewHolderManualT {
        protected TextView txtNombre;
    }

    /**
     * Keeps the same list given to ArrayAdapter, so changes made through the adapter are seen by
     * getView.
     */
    public NuevoProgAdapter(FragmentActivity context, ArrayList<Valvula> manualt){
        super(context, R.layout.item_lista_program, manualt);
        contexto = context;
        valvulas = manualt;
    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View item = convertView;
        ViewHolderManualT holder;

        Valvula val = valvulas.get(position);

        // The holder is inflated and cached only when no row is recycled. A recycled row reuses
        // the holder from its tag and has only its text replaced.
        if(item == null)
        {
            holder = new ViewHolderManualT();

            LayoutInflater inflater = contexto.getLayoutInflater();
            item = inflater.inflate(R.layout.item_lista_program, null);

            // Obtiene una referencia de rótulo de TextView
            holder.txtNombre = (TextView) item.findViewById(R.id.txt_manualt_nombre);
            item.setTag(holder);
        }
        else
        {
            holder = (ViewHolderManualT) item.getTag();
        }

        holder.txtNombre.setText(val.getNombre());

        return item;
    }

}
