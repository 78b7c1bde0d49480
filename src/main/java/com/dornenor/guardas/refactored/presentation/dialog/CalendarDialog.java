/*
 * Title-less dialog holding a ViewPager of month pages from CalendarPagerAdapter, opened on the
 * page CalendarPagerAdapter.MES_ACTUAL. The host activity must implement the empty
 * CalendarDialogInteractionListener or onAttach throws; the listener is stored but has no methods
 * to call.
 */
package com.dornenor.guardas.refactored.presentation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dornenor.guardas.R;
import com.dornenor.guardas.calendar.CalendarPagerAdapter;

public class CalendarDialog extends DialogFragment {
    CalendarDialogInteractionListener mListener;
    public ViewPager mViewPager;
    private CalendarPagerAdapter mAdapter;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // super builds the plain Dialog; the no-title feature must be requested here, before the
        // fragment's view becomes its content.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
        View  view = inflater.inflate(R.layout.dialog_calendar, container, false);

        mViewPager = (ViewPager)view.findViewById(R.id.viewPagerMonth);

        // Child fragment manager so the month page fragments are owned by this dialog, not the
        // activity.
        mAdapter = new CalendarPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(CalendarPagerAdapter.MES_ACTUAL);
        // ViewPager raises limits below 1 to 1, so one page on each side is still kept alive.
        mViewPager.setOffscreenPageLimit(0);

        return view;
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CalendarDialogInteractionListener) {
            mListener = (CalendarDialogInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    public interface CalendarDialogInteractionListener {
    }
}
