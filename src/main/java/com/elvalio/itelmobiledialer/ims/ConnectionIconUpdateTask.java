/*
 * Sets the given icon at the left of the chat's name view and removes any other compound
 * drawables.
 */
package com.elvalio.itelmobiledialer.ims;

final class ConnectionIconUpdateTask implements Runnable {
    final SendMessageActivity activity;
    final int iconResource;

    ConnectionIconUpdateTask(SendMessageActivity activity, int iconResource) {
        this.activity = activity;
        this.iconResource = iconResource;
    }

    @Override
    public final void run() {
        activity.nameView.setCompoundDrawablesWithIntrinsicBounds(iconResource, 0, 0, 0);
    }
}
