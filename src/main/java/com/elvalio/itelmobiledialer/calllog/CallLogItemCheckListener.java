package com.elvalio.itelmobiledialer.calllog;

import android.widget.CompoundButton;

final class CallLogItemCheckListener implements CompoundButton.OnCheckedChangeListener {
    final CallLogAdapter adapter;

    CallLogItemCheckListener(CallLogAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        // GAP: calllog
    }
}
