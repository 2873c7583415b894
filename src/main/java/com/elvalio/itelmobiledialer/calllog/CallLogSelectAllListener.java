package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

final class CallLogSelectAllListener implements View.OnClickListener {
    final CallLogFragment fragment;

    CallLogSelectAllListener(CallLogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // GAP: calllog
    }
}
