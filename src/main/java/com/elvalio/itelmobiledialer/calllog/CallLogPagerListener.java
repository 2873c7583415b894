/*
 * Keeps CallLogActivity's three tab labels in step with the ViewPager, and takes the call log
 * fragments out of edit mode as paging moves. onPageSelected gives the selected tab its selected
 * background and white text, and resets the other two tabs to plain backgrounds and black text.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.support.v4.view.ViewPager;

import com.elvalio.mobiledialer.future_technologies.future.R;

final class CallLogPagerListener implements ViewPager.OnPageChangeListener {
    final CallLogActivity activity;

    CallLogPagerListener(CallLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageSelected(int position) {
        // Positions 0, 1 and 2 are the left, middle and right tabs; any other position changes
        // nothing.
        switch (position) {
            case 0:
                activity.leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
                activity.middleTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
                activity.rightTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
                // Text colors are read from resources on each selection.
                activity.leftTab.setTextColor(activity.getResources().getColor(R.color.white));
                activity.middleTab.setTextColor(activity.getResources().getColor(R.color.black));
                activity.rightTab.setTextColor(activity.getResources().getColor(R.color.black));
                return;
            case 1:
                activity.leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
                activity.middleTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle_selected);
                activity.rightTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
                activity.leftTab.setTextColor(activity.getResources().getColor(R.color.black));
                activity.middleTab.setTextColor(activity.getResources().getColor(R.color.white));
                activity.rightTab.setTextColor(activity.getResources().getColor(R.color.black));
                return;
            case 2:
                activity.leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
                activity.middleTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
                activity.rightTab.setBackgroundResource(R.drawable.viewpager_tab_background_right_selected);
                activity.leftTab.setTextColor(activity.getResources().getColor(R.color.black));
                activity.middleTab.setTextColor(activity.getResources().getColor(R.color.black));
                activity.rightTab.setTextColor(activity.getResources().getColor(R.color.white));
                return;
            default:
                return;
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // States 0, 1 and 2 are ViewPager's idle, dragging and settling values.
        switch (state) {
            case 0:
                // When idle, optionalFragment leaves edit mode if it is set; otherwise
                // primaryFragment does.
                if (activity.optionalFragment != null) {
                    activity.optionalFragment.exitEditMode();
                    return;
                } else {
                    activity.primaryFragment.exitEditMode();
                    return;
                }
            case 1:
                // Dragging ends edit mode on primaryFragment, and settling ends it on
                // secondaryFragment.
                activity.primaryFragment.exitEditMode();
                return;
            case 2:
                activity.secondaryFragment.exitEditMode();
                return;
            default:
                return;
        }
    }
}
