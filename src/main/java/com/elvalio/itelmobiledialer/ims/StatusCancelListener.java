/*
 * Dialog button handler that only cancels the dialog, whichever button it is attached to; it reads
 * nothing from the held fragment.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;

final class StatusCancelListener implements DialogInterface.OnClickListener {
    final StatusChangeFragment fragment;

    StatusCancelListener(StatusChangeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
