package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

final class MessageLoader extends AsyncTaskLoader {
    final SendMessageActivity activity;

    MessageLoader(Context context, SendMessageActivity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    public final Object loadInBackground() {
        return null; // GAP: chat
    }
}
