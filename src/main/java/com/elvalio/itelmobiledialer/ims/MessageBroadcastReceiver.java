package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MessageBroadcastReceiver extends BroadcastReceiver {
    final SendMessageActivity activity;

    MessageBroadcastReceiver(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // GAP: chat
    }
}
