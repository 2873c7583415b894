package com.elvalio.itelmobiledialer.calllog;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

/**
 * The call-log tab: a pager of the call-log lists under a three-tab strip.
 */
public final class CallLogActivity extends FragmentActivity {
    TextView leftTab;
    TextView middleTab;
    TextView rightTab;
    CallLogFragment primaryFragment;
    CallHistoryFragment secondaryFragment;
    CallLogFragment optionalFragment;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // GAP: calllog
    }
}
