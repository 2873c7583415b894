/*
 * Click handler for the history's select-all box; it rebuilds both selection lists from the rows
 * in the fragment's current cursor, then redraws the list.
 */
package com.elvalio.itelmobiledialer.ims;

import android.database.Cursor;
import android.view.View;

/**
 * Checks every loaded row, or none once the box is cleared.
 */
final class SelectAllClickListener implements View.OnClickListener {
    final IMSHistoryFragment fragment;

    SelectAllClickListener(IMSHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Both lists are emptied first, so a check starts from nothing and adds no duplicates, and
        // a clear leaves them empty.
        fragment.selectedIds.clear();
        fragment.selectedNumbers.clear();
        Cursor c = fragment.cursor;
        // Only rows already loaded into the cursor are selected; with an empty cursor nothing is
        // added.
        if (fragment.selectAllCheckBox.isChecked() && c.moveToFirst()) {
            do {
                String groupId = c.getString(c.getColumnIndex("groupid"));
                // A null groupid column marks a one-to-one row, kept by its number; groups are
                // kept by id, as in HistoryItemCheckListener.
                if (groupId == null) {
                    fragment.selectedNumbers.add(c.getString(c.getColumnIndex("number")));
                } else {
                    fragment.selectedIds.add(groupId);
                }
            } while (c.moveToNext());
        }
        // Rows are rebound so their check boxes show the new selection.
        fragment.historyAdapter.notifyDataSetChanged();
    }
}
