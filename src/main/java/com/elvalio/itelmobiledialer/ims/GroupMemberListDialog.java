package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public final class GroupMemberListDialog extends DialogFragment { // GAP: chat
    static GroupMemberListDialog newInstance(String[] members, String groupName, String groupId) {
        GroupMemberListDialog dialog = new GroupMemberListDialog();
        Bundle args = new Bundle();
        args.putStringArray("members", members);
        args.putString("groupname", groupName);
        args.putString("groupid", groupId);
        dialog.setArguments(args);
        return dialog;
    }
}
