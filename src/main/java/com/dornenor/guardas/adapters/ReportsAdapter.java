package com.dornenor.guardas.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornenor.guardas.R;
import com.dornenor.guardas.activity.MantainmentListActivity;
import com.dornenor.guardas.model.ReportLite;

import java.util.List;

/**
 * RecyclerView adapter for maintenance reports. The adapter is itself the click listener for every
 * card and passes clicks on to an outside listener.
 */
public class ReportsAdapter extends RecyclerView.Adapter<ReportsAdapter.ReportViewHolder> implements View.OnClickListener {


    public static class ReportViewHolder extends RecyclerView.ViewHolder {
        public TextView txtReportTime;
        public TextView txtReportGuard;
        public TextView txtReportHidrant;


        /**
         * Holds the report time, guard email and hydrant in views with the ids textViewLastDate,
         * textViewVolume and textViewMeteoName.
         */
        public ReportViewHolder(View v) {
            super(v);
            txtReportTime = (TextView) v.findViewById(R.id.textViewLastDate);
            txtReportGuard = (TextView) v.findViewById(R.id.textViewVolume);
            txtReportHidrant = (TextView) v.findViewById(R.id.textViewMeteoName);
        }
    }

    private View.OnClickListener listener;
    private List<ReportLite> mDataset;
    private Boolean Connected;
    private MantainmentListActivity Context;

    public void setOnClickListener(View.OnClickListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks are ignored. The check happens at click time, so a listener
        // set later also works for cards that already exist.
        if(listener!=null)
            listener.onClick(v);
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public ReportsAdapter(List<ReportLite> myDataset, MantainmentListActivity context) {
        // The caller's list is kept, not copied. addAll and clear change it directly.
        mDataset = myDataset;
        Context = context;
    }

    public void addAll(List<ReportLite> items){
        mDataset.addAll(items);
        // Refreshes every row, since the positions of the new items are not tracked.
        notifyDataSetChanged();
    }
    public void clear(){
        mDataset.clear();
        notifyDataSetChanged();
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }


    @Override
    public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_report, parent, false);
        // Only the card's root view is clickable. The listener receives that root view.
        v.setOnClickListener(this);
        ReportViewHolder vh = new ReportViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ReportViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        ReportLite current = mDataset.get(position);
        holder.txtReportTime.setText(current.getDate());
        holder.txtReportGuard.setText(current.getGuardEmail());
        holder.txtReportHidrant.setText(current.getHydrant());
    }



}
