package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class ChangeGroupNameClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    ChangeGroupNameClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // GAP: chat
    }
}
