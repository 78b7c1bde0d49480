/*
 * Pages through months with Spanish labels. Each page is a new MonthFragment given its offset in
 * months from the current month; on every view creation it builds its title and a Monday-first
 * grid of day cells.
 */
package com.dornenor.guardas.calendar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.dornenor.guardas.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * One page per month; page 2000 is the current month, earlier pages are earlier months.
 */
public class CalendarPagerAdapter extends FragmentStatePagerAdapter {
    public static final int MES_ACTUAL = 2000;

    public CalendarPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        MonthFragment fragment = new MonthFragment();
        Bundle args = new Bundle();
        // Offset from the current month: position 2000 gives 0, 1999 gives -1 (last month) and
        // 2001 gives +1.
        args.putInt("mes", position - MES_ACTUAL);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        // 4000 pages, so offsets run from -2000 to +1999 months.
        return 2 * MES_ACTUAL;
    }

    public static class MonthFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.calendar_month, container, false);
            Calendar mes = Calendar.getInstance();
            // Moving to the 1st first makes DAY_OF_WEEK below be that of the month's first day.
            mes.set(Calendar.DAY_OF_MONTH, 1);
            mes.add(Calendar.MONTH, getArguments().getInt("mes"));
            ((TextView) view.findViewById(R.id.textViewMonth)).setText(
                    new SimpleDateFormat("MMMM yyyy", new Locale("es", "ES")).format(mes.getTime()));

            // Weeks start on Monday: blanks before the 1st, then the days of the month.
            ArrayList<String> dias = new ArrayList<>();
            for (String d : new String[]{"L", "M", "X", "J", "V", "S", "D"}) dias.add(d);
            // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so (d + 5) % 7 counts the days since
            // Monday: Monday (2) gives 0 blanks, Sunday (1) gives 6 and Saturday (7) gives 5.
            for (int i = 0; i < (mes.get(Calendar.DAY_OF_WEEK) + 5) % 7; i++) dias.add("");
            for (int i = 1; i <= mes.getActualMaximum(Calendar.DAY_OF_MONTH); i++) dias.add(String.valueOf(i));
            ((GridView) view.findViewById(R.id.gridViewDays)).setAdapter(
                    new ArrayAdapter<>(getActivity(), R.layout.item_calendar_day, dias));
            return view;
        }
    }
}
