/*
 * Provides one ForecastDetailsFragment_ page per location, titled with the location's name.
 */
package com.zalmetra.italy.weather.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zalmetra.italy.data.Location;
import com.zalmetra.italy.weather.details.ForecastDetailsFragment_;

import java.util.ArrayList;
import java.util.List;

/**
 * Page adapter for view pager with forecast details.
 */
public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

    private List<Location> mLocations = new ArrayList<>();

    public SectionsPagerAdapter(FragmentManager fm, List<Location> locations) {
        super(fm);
        mLocations = locations;
    }

    public void setLocations(List<Location> locations) {
        // This only swaps the list reference; the pager sees the change after
        // notifyDataSetChanged.
        mLocations = locations;
    }

    @Override
    public Fragment getItem(int position) {
        return ForecastDetailsFragment_.newInstance(mLocations.get(position));
    }

    @Override
    public int getCount() {
        return mLocations.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mLocations.get(position).getName();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager recreate every page on notifyDataSetChanged, so a changed
        // list never leaves stale fragments in place.
        return POSITION_NONE;
    }
}
