/*
 * Returns whether the list showed a context menu for the row, which decides whether the long press
 * counts as handled.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * Opens the list's context menu (delete) for the long-pressed row.
 */
final class CallHistoryItemLongClickListener implements View.OnLongClickListener {
    final CallHistoryAdapter adapter;

    CallHistoryItemLongClickListener(CallHistoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final boolean onLongClick(View view) {
        return adapter.fragment.listView.showContextMenuForChild(view);
    }
}
