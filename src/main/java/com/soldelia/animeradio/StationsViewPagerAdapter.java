package com.soldelia.animeradio;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class StationsViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Fixed at two pages: "all" and "favorite". tab_names needs at least two entries or
     * getPageTitle throws.
     */
    final int PAGE_COUNT = 2;
    private String[] tab_names;

    /** Constructor of the class */
    public StationsViewPagerAdapter(FragmentManager fm, String[] tab_names) {
        super(fm);
        this.tab_names = tab_names;
    }
    
    /** This method return the number of tabs for the tabs Strip */
    @Override
    public int getCount() {

        return PAGE_COUNT;
    }

    /** Return the Fragment associated with a specified position */
    @Override
    public StationsFragment getItem(int position) {
    	// Any position other than 0 or 1 leaves the bundle empty, so the fragment gets a null
    	// filter type.
    	Bundle bundle = new Bundle();
        switch (position) {
            case 0:
            	bundle.putString("filter_type", "all");
                break;
            case 1:
            	bundle.putString("filter_type", "favorite");
                break;
        }

        // A new fragment is built per call; FragmentPagerAdapter reuses fragments it already
        // holds, so this runs once per page.
        StationsFragment stationsFragment = new StationsFragment();
        stationsFragment.setArguments(bundle);
        
        return stationsFragment;
    }

    /** This method return the titles for the Tabs in the Tab Strip */

    @Override
    public CharSequence getPageTitle(int position) {
        return this.tab_names[position];
    }    
}
