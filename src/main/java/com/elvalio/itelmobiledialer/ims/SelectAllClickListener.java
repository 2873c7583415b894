package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class SelectAllClickListener implements View.OnClickListener {
    final IMSHistoryFragment fragment;

    SelectAllClickListener(IMSHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // GAP: ims
    }
}
