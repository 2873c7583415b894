/*
 * Makes the whole people row a target for checking its box.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * A tap anywhere on the row toggles its check box.
 */
final class PeopleRowClickListener implements View.OnClickListener {
    final ImsPeopleAdapter adapter;
    final ContactRowHolder holder;

    PeopleRowClickListener(ImsPeopleAdapter adapter, ContactRowHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        // toggle changes the box's state, which runs its check listener, so the selection is
        // updated by PeopleCheckListener and not here.
        holder.checkBox.toggle();
    }
}
