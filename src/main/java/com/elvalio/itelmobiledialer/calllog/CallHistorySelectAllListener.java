/*
 * Rebuilds the fragment's selection from its current cursor on each click of the select-all box.
 * It then redraws the list, so every row's box follows selectedIds.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.database.Cursor;
import android.view.View;

/**
 * Ticks every loaded row when the select-all box is checked, and unticks them all otherwise.
 */
final class CallHistorySelectAllListener implements View.OnClickListener {
    final CallHistoryFragment fragment;

    CallHistorySelectAllListener(CallHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Clearing first means an unchecked box, or a cursor with no rows, leaves nothing
        // selected.
        fragment.selectedIds.clear();
        Cursor cursor = fragment.cursor;
        if (fragment.selectAllBox.isChecked() && cursor.moveToFirst()) {
            do {
                fragment.selectedIds.add(cursor.getLong(cursor.getColumnIndex("_id")));
            } while (cursor.moveToNext());
        }
        fragment.adapter.notifyDataSetChanged();
    }
}
