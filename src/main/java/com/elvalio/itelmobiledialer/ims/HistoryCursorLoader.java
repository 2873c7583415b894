/*
 * Background loader for the conversation list. It reads the search text and paging numbers from
 * the fragment, writes the row count and the cursor back into it, and watches the history so any
 * change starts a new load.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.elvalio.itelmobiledialer.database.CallLogManager;

/**
 * The conversations matching the fragment's search, 50 more with each page it has loaded; reloads
 * when the history changes.
 */
final class HistoryCursorLoader extends AsyncTaskLoader {
    final IMSHistoryFragment fragment;
    final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    HistoryCursorLoader(IMSHistoryFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    protected final void onStartLoading() {
        // Every start forces a fresh query, even when a cursor has already been delivered.
        forceLoad();
    }

    @Override
    public final Object loadInBackground() {
        // The row limit is pages loaded times page size, e.g. pageNumber 3 and pageSize 50 ask for
        // up to 150 rows.
        Cursor cursor = CallLogManager.getInstance(getContext()).getHistory(fragment.searchQuery, fragment.pageNumber * fragment.pageSize);
        // getCount runs the query here on the worker thread, so the cursor is filled before
        // delivery; the fragment uses the count to know how many rows it has.
        fragment.totalCount = cursor.getCount();
        // The observer force-loads this loader again when the cursor's content changes.
        cursor.registerContentObserver(observer);
        // Tying the cursor to HISTORY_URI makes changes notified on that URI reach the observer
        // above.
        cursor.setNotificationUri(getContext().getContentResolver(), CallLogManager.HISTORY_URI);
        // The fragment keeps this cursor; SelectAllClickListener walks it to select every loaded
        // row.
        fragment.cursor = cursor;
        return cursor;
    }
}
