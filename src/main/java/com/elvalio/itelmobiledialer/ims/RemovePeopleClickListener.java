package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class RemovePeopleClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    RemovePeopleClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // GAP: chat
    }
}
