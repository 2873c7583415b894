/*
 * Loads the all-calls cursor for CallLogFragment on a background thread, limited to loadCount
 * times pageSize rows. It passes false to getCallLogs where the missed-call loader passes true. It
 * sets the fragment's loadedCount and cursor before the result is delivered. onStartLoading always
 * runs a fresh query.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.elvalio.itelmobiledialer.database.CallLogManager;

/**
 * The newest calls, 50 more with each page the fragment has loaded; reloads when the call log changes.
 */
final class CallLogLoader extends AsyncTaskLoader {
    final CallLogFragment fragment;
    final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    CallLogLoader(CallLogFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    protected final void onStartLoading() {
        forceLoad();
    }

    @Override
    public final Cursor loadInBackground() {
        Cursor cursor = CallLogManager.getInstance(getContext()).getCallLogs(fragment.loadCount * fragment.pageSize, false);
        fragment.loadedCount = cursor.getCount();
        // The observer forces a reload when the cursor is notified, and the notification Uri links
        // that to the call log's Uri.
        cursor.registerContentObserver(observer);
        cursor.setNotificationUri(getContext().getContentResolver(), CallLogManager.CALL_LOG_URI);
        fragment.cursor = cursor;
        return cursor;
    }
}
