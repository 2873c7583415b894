/*
 * Hands out the activity's prebuilt fragments, so the delete button reaches the same instances the
 * pager shows. Any position but 0 gives the missed-call page.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The call-log tab's pages: all calls, then the missed ones.
 */
final class CallLogPagerAdapter extends FragmentPagerAdapter {
    final CallLogActivity activity;

    CallLogPagerAdapter(CallLogActivity activity) {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
    }

    @Override
    public final Fragment getItem(int position) {
        return position == 0 ? activity.primaryFragment : activity.secondaryFragment;
    }

    @Override
    public final int getCount() {
        return 2;
    }
}
