package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

final class CallLogItemLongClickListener implements View.OnLongClickListener {
    final CallLogAdapter adapter;

    CallLogItemLongClickListener(CallLogAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final boolean onLongClick(View view) {
        return false; // GAP: calllog
    }
}
