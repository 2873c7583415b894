/*
 * Click handler for a history row that starts SendMessageActivity for the row's conversation, from
 * the host fragment.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.database.CallLogManager;

/**
 * Opens the row's chat: a group by its id and members, otherwise the number.
 */
final class HistoryItemClickListener implements View.OnClickListener {
    final ImsHistoryAdapter adapter;
    final long id;
    final String groupId;
    final String phoneNumber;

    HistoryItemClickListener(ImsHistoryAdapter adapter, long id, String groupId, String phoneNumber) {
        this.adapter = adapter;
        this.id = id;
        this.groupId = groupId;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(adapter.host.getActivity(), SendMessageActivity.class);
        // A null groupId means a one-to-one chat, so only the number is passed.
        if (groupId == null) {
            intent.putExtra("number", phoneNumber);
        } else {
            intent.putExtra("groupid", groupId);
            // Members are read from the database at click time, so the chat opens with the group's
            // current members.
            intent.putExtra("selectednumbers", CallLogManager.getInstance(adapter.host.getActivity()).getGroupMembers(groupId));
        }
        adapter.host.startActivity(intent);
    }
}
