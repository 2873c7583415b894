/*
 * Supplies the messaging tab's three pages to the ViewPager in IMSFragmentActivity.
 */
package com.elvalio.itelmobiledialer.ims;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The messaging tab's pages: conversations, contacts and status.
 */
final class ImsPagerAdapter extends FragmentPagerAdapter {
    final IMSFragmentActivity activity;

    ImsPagerAdapter(IMSFragmentActivity activity) {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
    }

    @Override
    public final Fragment getItem(int position) {
        // Pages 0 and 1 are the activity's own fragments, so they must be created before this
        // adapter is used; any other position builds a new StatusChangeFragment each time getItem
        // is called.
        switch (position) {
            case 0:
                return activity.historyFragment;
            case 1:
                return activity.otherFragment;
            default:
                return new StatusChangeFragment();
        }
    }

    @Override
    public final int getCount() {
        // Three pages, matching the left, middle and right tab labels in IMSFragmentActivity.
        return 3;
    }
}
