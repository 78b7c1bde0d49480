/*
 * Multi-choice alert over the R.array.sectores names that lets the host activity filter by sector.
 * setSelected must hand in a flag array, one entry per sector, before the dialog is created. Ticks
 * write into it in place, so the caller sees them even if Cancel is pressed. On OK the checked
 * sector names and the full flag array go to onFilterAccepted; Cancel only calls
 * onFilterCancelled. The host must implement FilterDialogInteractionListener, or onAttach throws.
 */
package com.dornenor.guardas.refactored.presentation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.dornenor.guardas.R;

import java.util.ArrayList;
import java.util.List;

public class SelectFilterDialog extends DialogFragment {
    String[] mItems;
    boolean[] selected;
    FilterDialogInteractionListener mListener;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mItems = getResources().getStringArray(R.array.sectores);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.action_filter)
                .setMultiChoiceItems(R.array.sectores, selected, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which,
                                        boolean isChecked) {
                            // Only the flag changes here; the listener hears nothing until a
                            // button is pressed.
                            selected[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Collect the checked sectors and pass them to the listener
                        List<String> selectedSectors = new ArrayList<>();
                        // mItems and the checked-items list come from the same resource, so index
                        // i names the same sector in both; with sectors {N, S} and flags {false,
                        // true} the result is {"S"}.
                        for(int i=0; i<mItems.length; i++){
                            if(selected[i]) selectedSectors.add(mItems[i]);
                        }
                        String[] strSector = selectedSectors.toArray(new String[] {});
                        mListener.onFilterAccepted(strSector, selected);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        mListener.onFilterCancelled();
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Keeps the reference, not a copy.
     */
    public void setSelected(boolean[] selected){
        this.selected = selected;
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        // Checks the host before any button can fire, since both button handlers call mListener
        // without a null check.
        if (context instanceof SelectFilterDialog.FilterDialogInteractionListener) {
            mListener = (SelectFilterDialog.FilterDialogInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    public interface FilterDialogInteractionListener {
        void onFilterAccepted(String[] str, boolean[] selected);
        void onFilterCancelled();
    }
}
