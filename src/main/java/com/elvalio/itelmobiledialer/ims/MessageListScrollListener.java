package com.elvalio.itelmobiledialer.ims;

import android.widget.AbsListView;

final class MessageListScrollListener implements AbsListView.OnScrollListener {
    final SendMessageActivity activity;

    MessageListScrollListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // GAP: chat
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // GAP: chat
    }
}
