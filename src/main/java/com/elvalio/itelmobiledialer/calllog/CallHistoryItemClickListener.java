/*
 * Handles a tap on a missed-call row, with the number and holder fixed when the row was bound.
 * Toggling the box fires the check listener, and that listener updates the selection.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * In edit mode a tap ticks or unticks the row; otherwise the row's number goes to the tab host.
 */
final class CallHistoryItemClickListener implements View.OnClickListener {
    final CallHistoryAdapter adapter;
    final String number;
    final CallLogViewHolder holder;

    CallHistoryItemClickListener(CallHistoryAdapter adapter, String number, CallLogViewHolder holder) {
        this.adapter = adapter;
        this.number = number;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        if (adapter.fragment.editMode) {
            holder.selectBox.toggle();
        } else {
            CallHistoryFragment.forwardToRootActivity(adapter.fragment, number);
        }
    }
}
