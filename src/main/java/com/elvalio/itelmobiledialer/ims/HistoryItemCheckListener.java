package com.elvalio.itelmobiledialer.ims;

import android.widget.CompoundButton;

final class HistoryItemCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ImsHistoryAdapter adapter;
    final String groupId;

    HistoryItemCheckListener(ImsHistoryAdapter adapter, String groupId) {
        this.adapter = adapter;
        this.groupId = groupId;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // GAP: ims
    }
}
