/*
 * Background loader for the open chat's messages. It reads the static chat state of
 * SendMessageActivity to choose the conversation, marks it read, and watches the history so later
 * changes start a new load.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.elvalio.itelmobiledialer.database.CallLogManager;

/**
 * The open chat's messages, which it marks read; reloads when messages change.
 */
final class MessageLoader extends AsyncTaskLoader {
    final SendMessageActivity activity;
    final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    MessageLoader(Context context, SendMessageActivity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected final void onStartLoading() {
        forceLoad();
    }

    @Override
    public final Object loadInBackground() {
        // A group chat is keyed by its id and a one-to-one chat by the remote number.
        String key = SendMessageActivity.isGroupChat ? SendMessageActivity.groupId : SendMessageActivity.remoteNumber;
        // A group still waiting for its id queries with an empty key rather than null.
        key = key == null ? "" : key;
        CallLogManager db = CallLogManager.getInstance(getContext());
        // Marking happens before the query, so the messages returned are already read.
        db.markRead(key, SendMessageActivity.isGroupChat);
        Cursor cursor = db.getMessages(key, SendMessageActivity.isGroupChat);
        // getCount runs the query here on the worker thread, so the cursor is filled before it is
        // delivered.
        cursor.getCount();
        cursor.registerContentObserver(observer);
        // Changes notified on HISTORY_URI reach the observer, which forces a reload.
        cursor.setNotificationUri(getContext().getContentResolver(), CallLogManager.HISTORY_URI);
        return cursor;
    }
}
