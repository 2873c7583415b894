/*
 * Handles a tap on the chat's info bar. In a group that has an id, it asks for the current member
 * list and shows the members.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * In a group, lists its members and asks the switch for the current list.
 */
final class ContactInfoBarClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    ContactInfoBarClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (SendMessageActivity.isGroupChat && SendMessageActivity.groupId != null) {
            // The request is sent first, but the dialog shows the groupMembers held now, before
            // any reply arrives.
            SendMessageActivity.sendDialerCommand(activity, "groupmembers", SendMessageActivity.groupId);
            SendMessageActivity.showGroupMembersDialog(activity, activity.groupMembers);
        }
    }
}
