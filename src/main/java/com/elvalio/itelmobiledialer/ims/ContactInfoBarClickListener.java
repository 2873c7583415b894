package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class ContactInfoBarClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    ContactInfoBarClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // GAP: chat
    }
}
