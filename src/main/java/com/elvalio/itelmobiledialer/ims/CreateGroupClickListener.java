/*
 * Starts people selection from the chat history for a new group.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

/**
 * Opens the people selection; the picked numbers and group name come back as request 1001.
 */
final class CreateGroupClickListener implements View.OnClickListener {
    final IMSHistoryFragment fragment;

    CreateGroupClickListener(IMSHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // The activity is started from the fragment, so the result with code 1001 returns to the
        // fragment's onActivityResult.
        fragment.startActivityForResult(new Intent(fragment.getActivity(), IMSPeopleSelectionActivity.class), 1001);
    }
}
