package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

final class CallHistorySelectAllListener implements View.OnClickListener {
    final CallHistoryFragment fragment;

    CallHistorySelectAllListener(CallHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // GAP: calllog
    }
}
