/*
 * Runnable that applies a fixed title to the activity through setTitle when run.
 */
package com.elvalio.itelmobiledialer.ims;

final class TitleUpdateTask implements Runnable {
    final SendMessageActivity activity;
    final String title;

    TitleUpdateTask(SendMessageActivity activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    @Override
    public final void run() {
        activity.setTitle(title);
    }
}
