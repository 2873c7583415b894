/*
 * Scroll listener that records in the activity how far the message list reaches and marks the
 * activity's loader as ready through setLoaderReady.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.AbsListView;

/**
 * Keeps in position how many rows reach to the last one shown; it equals the row count while the
 * latest message is in view. Once the list has been laid out, loads may scroll it.
 */
final class MessageListScrollListener implements AbsListView.OnScrollListener {
    final SendMessageActivity activity;

    MessageListScrollListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // E.g. first visible row 5 with 8 rows visible gives 13; that equals totalItemCount only
        // when the last row is shown.
        activity.position = firstVisibleItem + visibleItemCount;
        // Called on every scroll callback, including the first one after the list is laid out.
        SendMessageActivity.setLoaderReady(activity);
    }
}
