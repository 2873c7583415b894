package com.elvalio.itelmobiledialer.ims;

import android.widget.CompoundButton;

final class SelectionChangeListener implements CompoundButton.OnCheckedChangeListener {
    final IMSHistoryAdapter adapter;

    SelectionChangeListener(IMSHistoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // GAP: ims
    }
}
