/*
 * Hosts two list fragments in a ViewPager: page 0 shows all calls and page 1 the missed calls. The
 * left and middle tabs jump to those pages. The delete button toggles edit mode on the fragment
 * whose page is showing. The page listener is called once by hand for page 0, so the tab strip
 * starts in the first page's state without waiting for a swipe.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elvalio.mobiledialer.future_technologies.future.R;

/**
 * The call-log tab: a pager of the call-log lists under a three-tab strip.
 */
public final class CallLogActivity extends FragmentActivity implements View.OnClickListener {
    TextView leftTab;
    TextView middleTab;
    TextView rightTab;
    CallLogFragment primaryFragment;
    CallHistoryFragment secondaryFragment;
    CallLogFragment optionalFragment;
    ViewPager pager;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calllog_pager);
        leftTab = (TextView) findViewById(R.id.left_tab);
        middleTab = (TextView) findViewById(R.id.middle_tab);
        rightTab = (TextView) findViewById(R.id.right_tab);
        leftTab.setOnClickListener(this);
        middleTab.setOnClickListener(this);
        findViewById(R.id.delete_call_log).setOnClickListener(this);
        // Both fragments are made before the pager adapter, which hands out these same instances.
        primaryFragment = new CallLogFragment();
        secondaryFragment = new CallHistoryFragment();
        pager = (ViewPager) findViewById(R.id.call_log_pager);
        pager.setAdapter(new CallLogPagerAdapter(this));
        CallLogPagerListener listener = new CallLogPagerListener(this);
        pager.setOnPageChangeListener(listener);
        listener.onPageSelected(0);
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_tab:
                pager.setCurrentItem(0);
                return;
            case R.id.middle_tab:
                pager.setCurrentItem(1);
                return;
            case R.id.delete_call_log:
                if (pager.getCurrentItem() == 0) {
                    primaryFragment.toggleEditMode();
                } else {
                    // Any page but 0 goes to the missed-call fragment, since the pager has two
                    // pages.
                    secondaryFragment.toggleEditMode();
                }
                return;
            default:
                return;
        }
    }
}
