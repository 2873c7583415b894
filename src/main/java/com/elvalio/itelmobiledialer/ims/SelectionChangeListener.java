/*
 * Mirrors a history row's checkbox into the fragment's selectedIds, adding the row's groupId when
 * checked and removing it when unchecked.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Keeps a checked row's group id in the fragment's selection.
 */
final class SelectionChangeListener implements CompoundButton.OnCheckedChangeListener {
    final IMSHistoryAdapter adapter;

    SelectionChangeListener(IMSHistoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The checkbox's grandparent must be the row view tagged with its HistoryViewHolder; any
        // other layout nesting breaks this cast.
        String groupId = ((HistoryViewHolder) ((View) buttonView.getParent().getParent()).getTag()).groupId;
        if (!isChecked) {
            adapter.fragment.selectedIds.remove(groupId);
        } else if (!adapter.fragment.selectedIds.contains(groupId)) {
            // Reached only when the id is absent, so checking again never adds it twice.
            adapter.fragment.selectedIds.add(groupId);
        }
    }
}
