/*
 * Lists Valvula items for manual operation, one row per valve, each with its name, an open button,
 * a close button and a tick icon. Both buttons pass the row's valve to the owning ManualFragment's
 * confirmarManiobra: true for open, false for close. The fragment decides what happens next.
 */
package com.dornenor.guardas.adapters;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornenor.guardas.R;
import com.dornenor.guardas.fragments.ManualFragment;
import com.dornenor.guardas.model.Valvula;

import java.util.ArrayList;

public class ManualAdapter extends ArrayAdapter<Valvula> {

    private Activity contexto;
    private ArrayList<Valvula> valvulas;
    private ManualFragment miTab;
    private final boolean maniobra;
    private final Valvula valvula;


    public class ViewHolderManualT {
        protected ImageView imgManualTick;
        protected TextView txtNombre;
        protected Button btnAbrir;
        protected Button btnCerrar;
    }

    /**
     * The fragment is kept so that the row buttons can call back into it. valvulas is the same
     * list passed to ArrayAdapter, so getView reads the adapter's data.
     */
    public ManualAdapter(FragmentActivity context, ArrayList<Valvula> manualt, ManualFragment manualFragment){
        super(context, R.layout.item_lista_manual, manualt);
        contexto = context;
        valvulas = manualt;
        maniobra = false;
        valvula = null;
        miTab = manualFragment;
    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View item = convertView;
        ViewHolderManualT holder;

        // Final so that the click listeners below capture this row's valve.
        final Valvula val = valvulas.get(position);

        if(item == null)
        {
            holder = new ViewHolderManualT();

            LayoutInflater inflater = contexto.getLayoutInflater();
            item = inflater.inflate(R.layout.item_lista_manual, null);

            // Obtiene una referencia de rótulo de TextView
            holder.txtNombre = (TextView) item.findViewById(R.id.txt_manualt_nombre);
            holder.btnAbrir = (Button) item.findViewById(R.id.btn_manualt_abrir);
            holder.btnCerrar = (Button) item.findViewById(R.id.btn_manual_cerrar);
            holder.imgManualTick = (ImageView) item.findViewById(R.id.imageViewManualTick);
            item.setTag(holder);
        }
        else
        {
            holder = (ViewHolderManualT) item.getTag();
        }

        holder.txtNombre.setText(val.getNombre());
        holder.btnAbrir.setTag(position+1);
        // Listeners are set on every bind, not only when a row is inflated, because a recycled row
        // must act on its new valve rather than the one it showed before.
        holder.btnAbrir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                miTab.confirmarManiobra(true, val);
            }
        });

        holder.btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                miTab.confirmarManiobra(false, val);
            }
        });

        // A single tick shows while the valve is not confirmed and a double tick once it is. Both
        // branches set the image so that a recycled row doesn't keep the old one.
        if(!val.isConfirmado()) {
            holder.imgManualTick.setImageResource(R.drawable.ic_tick);
        } else {
            holder.imgManualTick.setImageResource(R.drawable.ic_double_tick_rec);
        }
        return item;
    }

}
