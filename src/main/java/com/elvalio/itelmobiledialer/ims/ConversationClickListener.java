/*
 * Opens SendMessageActivity for one history row. A null groupId opens a one-to-one chat by number.
 * Otherwise the group id and the members read from CallLogManager are passed.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.database.CallLogManager;

/**
 * Opens the row's chat: a group by its id and members, otherwise the number.
 */
final class ConversationClickListener implements View.OnClickListener {
    final IMSHistoryAdapter adapter;
    final long id;
    final String groupId;
    final String number;

    ConversationClickListener(IMSHistoryAdapter adapter, long id, String groupId, String number) {
        this.adapter = adapter;
        this.id = id;
        this.groupId = groupId;
        this.number = number;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(adapter.fragment.getActivity(), SendMessageActivity.class);
        // Exactly one of these extra sets is sent: "number", or "groupid" together with
        // "selectednumbers".
        if (groupId == null) {
            intent.putExtra("number", number);
        } else {
            intent.putExtra("groupid", groupId);
            intent.putExtra("selectednumbers", CallLogManager.getInstance(adapter.fragment.getActivity()).getGroupMembers(groupId));
        }
        adapter.fragment.startActivity(intent);
    }
}
