/*
 * Runnable that jumps the message list to its last row, using the adapter's count at the time it
 * runs.
 */
package com.elvalio.itelmobiledialer.ims;

/**
 * Scrolls the message list to its latest message.
 */
final class ListScrollToLatestTask implements Runnable {
    final SendMessageActivity activity;

    ListScrollToLatestTask(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // count minus one is the last row's index; setSelection moves there at once without
        // animation.
        activity.messageList.setSelection(activity.messageAdapter.getCount() - 1);
    }
}
