/*
 * Shows the R.array.addons strings as a multi-choice alert and reports the checked ones to the
 * host activity. The checked flags live in the array given to setSelected, which must be called
 * before the dialog is created. Each toggle writes straight into that array, so the caller's array
 * changes even when the user cancels. OK sends the checked labels plus the whole flag array to
 * onFilterAccepted, Cancel calls onFilterCancelled, and onAttach requires the host to implement
 * the listener.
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

public class AddonDialog extends DialogFragment{
    String[] mItems;
    /**
     * Shared with the caller, one entry per addon in the same order; both the click handler and
     * the OK loop index it by item position.
     */
    boolean[] selected;
    AddFunctionDialogInteractionListener mListener;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mItems = getResources().getStringArray(R.array.addons);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.action_addons)
                .setMultiChoiceItems(R.array.addons, selected, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which,
                                        boolean isChecked) {
                        selected[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Collect the checked items and pass them to the listener
                        List<String> selectedAddons = new ArrayList<>();
                        // Keeps labels in array order: items {A, B, C} with flags {true, false,
                        // true} give {"A", "C"}; none checked gives an empty array.
                        for(int i=0; i<mItems.length; i++){
                            if(selected[i]) selectedAddons.add(mItems[i]);
                        }
                        String[] strAddons = selectedAddons.toArray(new String[] {});
                        mListener.onFilterAccepted(strAddons, selected);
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

    public void setSelected(boolean[] selected){
        this.selected = selected;
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is the host activity itself; any other host makes attaching fail with a
        // RuntimeException.
        if (context instanceof AddFunctionDialogInteractionListener) {
            mListener = (AddFunctionDialogInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    public interface AddFunctionDialogInteractionListener {
        void onFilterAccepted(String[] str, boolean[] selected);
        void onFilterCancelled();
    }
}
