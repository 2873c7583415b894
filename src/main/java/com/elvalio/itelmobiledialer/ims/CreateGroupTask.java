/*
 * Asks for a group made of the activity's current members under its current name.
 */
package com.elvalio.itelmobiledialer.ims;

/**
 * Asks the service to create the group of the picked members under the chosen name.
 */
final class CreateGroupTask implements Runnable {
    final SendMessageActivity activity;

    CreateGroupTask(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // groupMembers and groupName are read when the task runs, not when it is created.
        SendMessageActivity.requestGroupCreation(activity, activity.groupMembers, activity.groupName);
    }
}
