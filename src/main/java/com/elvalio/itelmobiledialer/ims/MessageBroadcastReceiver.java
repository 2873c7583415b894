/*
 * Broadcast receiver bound to one SendMessageActivity that updates it from intent extras. Each
 * group-change extra carries a group id, and only the open group's id triggers a refresh of
 * members, name and send controls. It reads and writes the activity's static chat state.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.database.CallLogManager;
import com.elvalio.mobiledialer.future_technologies.future.R;

/**
 * Follows the service: a group waiting for its id gets it and may be written to, the open group's
 * changes show, and a status change marks a new load.
 */
final class MessageBroadcastReceiver extends BroadcastReceiver {
    /**
     * Extra names checked on every broadcast; the first also marks a newly created group.
     */
    static final String[] GROUP_CHANGES = { "com.elvalio.itelmobiledialer.message.group_created", "update_group_info",
            "update_group_members", "group_joined", "group_left", "update_group_name" };
    final SendMessageActivity activity;

    MessageBroadcastReceiver(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String created = intent.getStringExtra(GROUP_CHANGES[0]);
        // Only a group chat still waiting for its id takes the new one; a chat that already has an
        // id ignores later creations.
        if (created != null && SendMessageActivity.isGroupChat && SendMessageActivity.groupId == null) {
            SendMessageActivity.groupId = created;
            activity.messageInput.setEnabled(true);
            activity.messageInput.setHint(R.string.type_message);
            // The loader restarts so MessageLoader queries with the new group id instead of an
            // empty key.
            activity.getSupportLoaderManager().restartLoader(0, null, activity);
        }
        // Because groupId was set just above, a creation broadcast also passes this check and
        // refreshes members and name in the same call.
        for (String change : GROUP_CHANGES) {
            String groupId = intent.getStringExtra(change);
            // equals is called on the intent's value, so a chat whose static groupId is still null
            // never matches.
            if (groupId != null && groupId.equals(SendMessageActivity.groupId)) {
                CallLogManager db = activity.contactManager;
                activity.groupMembers = db.getGroupMembers(groupId);
                activity.groupName = db.getGroupName(groupId);
                activity.nameView.setText(activity.groupName);
                activity.refreshParticipants();
                // Only membership status 1 shows the sending area; any other value hides the menu
                // and the sending layout.
                if (db.getGroupMembershipStatus(groupId) == 1) {
                    SendMessageActivity.showSendingLayout(activity);
                } else {
                    activity.menuButton.setVisibility(View.GONE);
                    activity.findViewById(R.id.message_sending_layout).setVisibility(View.GONE);
                }
            }
        }
        if (intent.hasExtra("changestatus")) {
            // Only counted here; a status change starts no load by itself.
            activity.loaderVersionNew++;
        }
    }
}
