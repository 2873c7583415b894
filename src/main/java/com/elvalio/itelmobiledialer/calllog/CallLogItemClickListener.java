/*
 * Handles a tap on a call row, with the number and holder fixed at bind time. Toggling the box
 * goes through the check listener, which updates the selection.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * In edit mode a tap ticks or unticks the row; otherwise the row's number goes to the tab host.
 */
final class CallLogItemClickListener implements View.OnClickListener {
    final CallLogAdapter adapter;
    final String number;
    final CallLogViewHolder holder;

    CallLogItemClickListener(CallLogAdapter adapter, String number, CallLogViewHolder holder) {
        this.adapter = adapter;
        this.number = number;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        if (adapter.fragment.editMode) {
            holder.selectBox.toggle();
        } else {
            CallLogFragment.forwardToRootActivity(adapter.fragment, number);
        }
    }
}
