/*
 * Click handler that opens IMSPeopleSelectionActivity for a result.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;

import android.view.View;

/**
 * Opens the people selection; the picked numbers come back as request 1002.
 */
final class RemovePeopleClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    RemovePeopleClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // 1002 is the request code the activity's result handler receives with the returned
        // "selectednumbers" and "groupname" extras.
        activity.startActivityForResult(new Intent(activity, IMSPeopleSelectionActivity.class), 1002);
    }
}
