package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

final class CallHistoryLoader extends AsyncTaskLoader {
    final CallHistoryFragment fragment;

    CallHistoryLoader(CallHistoryFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public final Cursor loadInBackground() {
        return null; // GAP: calllog
    }
}
