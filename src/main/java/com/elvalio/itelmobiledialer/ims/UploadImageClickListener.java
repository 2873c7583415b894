/*
 * Click handler that starts image picking through StatusChangeFragment's static pickImage for the
 * held fragment, whatever view was tapped.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class UploadImageClickListener implements View.OnClickListener {
    final StatusChangeFragment fragment;

    UploadImageClickListener(StatusChangeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        StatusChangeFragment.pickImage(fragment);
    }
}
