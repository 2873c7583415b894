/*
 * Runnable that jumps the message list to its last row; it reads the adapter's count when it runs,
 * not when it is created.
 */
package com.elvalio.itelmobiledialer.ims;

/**
 * Scrolls the message list to its latest message.
 */
final class ListScrollAfterSendTask implements Runnable {
    final SendMessageActivity activity;

    ListScrollAfterSendTask(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // setSelection jumps at once without animation; count minus one is the last row's index.
        activity.messageList.setSelection(activity.messageAdapter.getCount() - 1);
    }
}
