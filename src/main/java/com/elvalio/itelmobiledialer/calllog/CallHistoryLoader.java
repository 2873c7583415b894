/*
 * Loads the missed-call cursor for CallHistoryFragment on a background thread, limited to
 * loadCount times pageSize rows. The fragment's loadedCount and cursor are written here, before
 * the result is delivered, and the adapter compares the bound position with loadedCount.
 * onStartLoading always runs a fresh query.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.elvalio.itelmobiledialer.database.CallLogManager;

/**
 * The newest missed calls, 50 more with each page the fragment has loaded; reloads when the call log changes.
 */
final class CallHistoryLoader extends AsyncTaskLoader {
    final CallHistoryFragment fragment;
    final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    CallHistoryLoader(CallHistoryFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    protected final void onStartLoading() {
        forceLoad();
    }

    @Override
    public final Cursor loadInBackground() {
        Cursor cursor = CallLogManager.getInstance(getContext()).getCallLogs(fragment.loadCount * fragment.pageSize, true);
        fragment.loadedCount = cursor.getCount();
        // The observer forces a reload when the cursor is notified, and the notification Uri ties
        // that to changes on the call log's Uri.
        cursor.registerContentObserver(observer);
        cursor.setNotificationUri(getContext().getContentResolver(), CallLogManager.CALL_LOG_URI);
        fragment.cursor = cursor;
        return cursor;
    }
}
