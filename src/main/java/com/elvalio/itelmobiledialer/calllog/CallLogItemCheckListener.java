/*
 * Mirrors a row's check box into the fragment's selectedIds. The row's id is read from its holder
 * when the box changes.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Adds the row's id to the fragment's selection when its box is ticked and removes it when not.
 */
final class CallLogItemCheckListener implements CompoundButton.OnCheckedChangeListener {
    final CallLogAdapter adapter;

    CallLogItemCheckListener(CallLogAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        // The box sits in the row's item layout; the row view holds the holder.
        Long id = ((CallLogViewHolder) ((View) button.getParent().getParent()).getTag()).id;
        // The boxed Long makes remove take the object, not an index. Removing before adding keeps
        // one entry per id.
        adapter.fragment.selectedIds.remove(id);
        if (checked) {
            adapter.fragment.selectedIds.add(id);
        }
    }
}
