/*
 * Reports a tapped share option by its row position, so the adapter's row order must match the
 * option numbers 0 to 3 that OnOptionClickedListener lists.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class OptionClickListener implements View.OnClickListener {
    final MultimediaShareAdapter adapter;
    final int position;

    OptionClickListener(MultimediaShareAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        adapter.shareFragment.listener.onAttachOptionSelected(position);
    }
}
