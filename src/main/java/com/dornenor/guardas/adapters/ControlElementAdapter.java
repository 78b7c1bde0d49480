/*
 * Shows one spinner row for each string in a list, and each spinner offers the same fixed array of
 * choices. When a choice is picked, it is written back into the list at that row's position, so
 * the list passed in always holds the current choices. `addAll` and `clear` change that shared
 * list and then redraw every row. A click on a row goes through this adapter to the listener given
 * to `setOnClickListener`.
 */
package com.dornenor.guardas.adapters;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.dornenor.guardas.R;

import java.util.List;

public class ControlElementAdapter extends RecyclerView.Adapter<ControlElementAdapter.ControlElementViewHolder> implements  View.OnClickListener{
    /**
     * The caller's list is kept by reference, so selections written here are visible to the caller
     * without a copy.
     */
    private List<String> mDataset;
    private Context context;
    private View.OnClickListener listener;
    /**
     * The choices offered by every spinner; the values stored in `mDataset` are matched against
     * this array by `equals`.
     */
    private String[] elements;

/**
 * Clicks on any row reach this listener, because every inflated row registers the adapter itself
 * as its click listener.
 */
public void setOnClickListener(View.OnClickListener listener){
        this.listener=listener;
        }
@Override
public void onClick(View view){
        // While no listener has been set, row clicks are ignored.
        if(listener!=null)
        listener.onClick(view);
        }


public static class ControlElementViewHolder extends RecyclerView.ViewHolder
{
    public AppCompatSpinner sp_element;



    public ControlElementViewHolder(View itemView){
        super(itemView);
        sp_element=(AppCompatSpinner)itemView.findViewById(R.id.sp_element);
    }

}
    public ControlElementAdapter(List<String> mDataset, String[] elements,Context context){
        this.mDataset=mDataset;
        this.context=context;
        this.elements=elements;
    }

    /**
     * The notify call redraws every row, since the inserted positions are not reported one by one.
     */
    public void addAll(List<String> headers){
        mDataset.addAll(headers);
        notifyDataSetChanged();
    }

    public void clear(){
        mDataset.clear();
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount(){
        return mDataset.size();
    }


    @Override
    public ControlElementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.card_control_element,parent,false);
        // The adapter itself handles the click, so the listener can be changed after rows exist.
        v.setOnClickListener(this);
        ControlElementViewHolder pvh = new ControlElementViewHolder(v);
        return pvh;
    }



    @Override
    public void onBindViewHolder(final ControlElementViewHolder holder, final int index) {
        
        // A new `ArrayAdapter` over the shared `elements` array is built on every bind, so each
        // spinner lists the same choices in the same order.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_dropdown_item, elements);
        holder.sp_element.setAdapter(adapter);

        holder.sp_element.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The bind-time `index` is captured by this listener, so picking choice `i` stores
                // `elements[i]` at that position in the list.
                mDataset.set(index,elements[i]);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The stored value is selected without animation; a value that is not in `elements` shows
        // the first choice.
        holder.sp_element.setSelection(getPositionInArray(mDataset.get(index)),false);
    }

    /**
     * Linear search that returns the first matching index, or 0 when there is no match. The item
     * must be non-null, since `equals` is called on it.
     */
    private int getPositionInArray(String item){
        for(int i=0;i<elements.length;i++){
            if(item.equals(elements[i])){
                return i;
            }
        }
        return 0;
    }

}
