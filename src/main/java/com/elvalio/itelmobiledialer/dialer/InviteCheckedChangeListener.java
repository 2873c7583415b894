/*
 * Keeps the adapter's selectedContacts in step with a row's tick box, finding the row's contact id
 * through the tag of the box's parent view.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Keeps the adapter's selectedContacts in step with a row's tick box.
 */
final class InviteCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final ContactsCursorAdapter adapter;
    InviteCheckedChangeListener(ContactsCursorAdapter adapter) {
        this.adapter = adapter;
    }

    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        // The box's parent row carries the ContactViewHolder as its tag; its contactId is boxed to
        // match the stored entries.
        Long contactId = ((ContactViewHolder) ((View) button.getParent()).getTag()).contactId;
        // Removing before adding keeps at most one entry for the contact, even if checked is
        // reported twice.
        adapter.selectedContacts.remove(contactId);
        if (checked) {
            adapter.selectedContacts.add(contactId);
        }
    }
}
