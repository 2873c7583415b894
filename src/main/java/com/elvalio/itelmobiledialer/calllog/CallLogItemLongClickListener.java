/*
 * Returns whether the list showed its context menu for the row, which marks the long press as
 * handled or not.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * Opens the list's context menu (delete) for the long-pressed row.
 */
final class CallLogItemLongClickListener implements View.OnLongClickListener {
    final CallLogAdapter adapter;

    CallLogItemLongClickListener(CallLogAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final boolean onLongClick(View view) {
        return adapter.fragment.listView.showContextMenuForChild(view);
    }
}
