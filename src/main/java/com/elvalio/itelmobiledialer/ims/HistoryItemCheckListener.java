/*
 * Check-box listener for one history row. It finds the row's holder through the box's view tree
 * and adds or removes the row's key in one of the host's two selection lists, chosen by whether
 * the row is a group.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.CompoundButton;

import java.util.ArrayList;

/**
 * Keeps a checked row in the host's selection: a group by its id, a one-to-one chat by its number.
 */
final class HistoryItemCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ImsHistoryAdapter adapter;
    final String groupId;

    HistoryItemCheckListener(ImsHistoryAdapter adapter, String groupId) {
        this.adapter = adapter;
        this.groupId = groupId;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The box sits in the row's content layout; the row holds the holder.
        ImsHistoryHolder holder = (ImsHistoryHolder) ((View) buttonView.getParent().getParent()).getTag();
        // A null groupId marks a one-to-one row, whose number goes in selectedNumbers; groups go
        // in selectedIds.
        ArrayList selection = groupId == null ? adapter.host.selectedNumbers : adapter.host.selectedIds;
        Object key = groupId == null ? holder.phoneNumber : groupId;
        // Removing a key that is not there changes nothing, and the contains check keeps a key
        // from being added twice when the box is set again while the row is rebound.
        if (!isChecked) {
            selection.remove(key);
        } else if (!selection.contains(key)) {
            selection.add(key);
        }
    }
}
