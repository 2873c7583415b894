/*
 * Toggles the chat screen's options by calling the activity's toggleOptions.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class MenuButtonClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    MenuButtonClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.toggleOptions();
    }
}
