package com.elvalio.itelmobiledialer.ims;

final class ListScrollOnNewMessagesTask implements Runnable {
    final SendMessageActivity activity;

    ListScrollOnNewMessagesTask(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // GAP: chat
    }
}
