/*
 * Runnable that smoothly scrolls the message list to the position kept by
 * MessageListScrollListener.
 */
package com.elvalio.itelmobiledialer.ims;

/**
 * New messages came while older ones are read: the list moves on only to the first new one.
 */
final class ListScrollOnNewMessagesTask implements Runnable {
    final SendMessageActivity activity;

    ListScrollOnNewMessagesTask(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // position counts rows up to the last one visible, so as an index it is the first row
        // below the view, e.g. rows 0 to 9 visible give position 10.
        activity.messageList.smoothScrollToPosition(activity.position);
    }
}
