/*
 * Keeps the three tab labels of IMSFragmentActivity in step with its ViewPager and forwards pager
 * events to the activity's fragments. On each page selection the chosen tab gets its selected
 * background and white text while the other two get plain backgrounds and black text; pages 0 and
 * 1 then call refreshTabState and page 2 calls onRightTabSelected. Scroll-state changes go to
 * historyFragment and otherFragment instead.
 */
package com.elvalio.itelmobiledialer.ims;

import android.support.v4.view.ViewPager;

import com.elvalio.mobiledialer.future_technologies.future.R;

final class IMSPageChangeListener implements ViewPager.OnPageChangeListener {
    final IMSFragmentActivity activity;

    IMSPageChangeListener(IMSFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageSelected(int position) {
        // Positions other than 0, 1 and 2 match no case and leave the tabs unchanged.
        switch (position) {
            case 0:
                activity.leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
                activity.middleTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
                activity.rightTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);

                activity.leftTab.setTextColor(activity.getResources().getColor(android.R.color.white));
                activity.middleTab.setTextColor(activity.getResources().getColor(android.R.color.black));
                activity.rightTab.setTextColor(activity.getResources().getColor(android.R.color.black));

                activity.refreshTabState();
                break;
            case 1:
                activity.leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
                activity.middleTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle_selected);
                activity.rightTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
                activity.leftTab.setTextColor(activity.getResources().getColor(android.R.color.black));
                activity.middleTab.setTextColor(activity.getResources().getColor(android.R.color.white));
                activity.rightTab.setTextColor(activity.getResources().getColor(android.R.color.black));

                activity.refreshTabState();
                break;
            case 2:
                activity.leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
                activity.middleTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
                activity.rightTab.setBackgroundResource(R.drawable.viewpager_tab_background_right_selected);
                activity.leftTab.setTextColor(activity.getResources().getColor(android.R.color.black));
                activity.middleTab.setTextColor(activity.getResources().getColor(android.R.color.black));
                activity.rightTab.setTextColor(activity.getResources().getColor(android.R.color.white));
                activity.onRightTabSelected();
                break;
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public final void onPageScrollStateChanged(int state) {
        // The values follow ViewPager's scroll-state constants: 0 is idle, so coming to rest on
        // any page ends history selection mode; 1 is dragging, which asks otherFragment to show
        // its list at once; 2, settling, does nothing.
        switch (state) {
            case 0:
                activity.historyFragment.exitSelectionMode();
                break;
            case 1:
                activity.otherFragment.showListImmediately();
                break;
            case 2:
            default:
                break;
        }
    }
}
