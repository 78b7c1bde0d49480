/*
 * Feeds a ViewPager from a list of fragments filled through addFragment, with the page count fixed
 * at construction.
 */
package com.dornenor.guardas.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the given fragments, in the order they were added, with the given titles.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private CharSequence[] titles;
    private int numOfTabs;
    private List<Fragment> fragments = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fm, CharSequence[] titles, int numOfTabs) {
        super(fm);
        this.titles = titles;
        this.numOfTabs = numOfTabs;
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The count comes from the constructor, not from the list. At least numOfTabs fragments
        // must be added and titles must hold that many entries, or getItem and getPageTitle throw
        // for the missing positions.
        return numOfTabs;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
