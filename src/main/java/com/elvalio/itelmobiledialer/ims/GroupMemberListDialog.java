/*
 * Shows a list dialog of a group's members. newInstance packs the member numbers and the group's
 * name and id into the fragment's arguments, and onCreateDialog reads them back, looking each
 * number up as a contact.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.elvalio.itelmobiledialer.util.ContactUtils;

/**
 * The group's name over its members, each by contact name and number.
 */
public final class GroupMemberListDialog extends DialogFragment {
    /**
     * The values go into the argument Bundle rather than fields so the framework restores them
     * when it recreates the fragment.
     */
    static GroupMemberListDialog newInstance(String[] members, String groupName, String groupId) {
        GroupMemberListDialog dialog = new GroupMemberListDialog();
        Bundle args = new Bundle();
        args.putStringArray("members", members);
        args.putString("groupname", groupName);
        args.putString("groupid", groupId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] members = getArguments().getStringArray("members");
        String[] names = new String[members.length];
        for (int i = 0; i < members.length; i++) {
            String name = ContactUtils.getDisplayName(getActivity(), members[i]);
            // A number with no contact name shows alone; otherwise the name comes first, e.g. name
            // "Ann" and number "5551234" give "Ann (5551234)".
            names[i] = name == null ? members[i] : name + " (" + members[i] + ")";
        }
        // The title is the group name; passing null as the item listener means tapping a row runs
        // no action of its own.
        return new AlertDialog.Builder(getActivity()).setTitle(getArguments().getString("groupname"))
                .setItems(names, null).create();
    }
}
