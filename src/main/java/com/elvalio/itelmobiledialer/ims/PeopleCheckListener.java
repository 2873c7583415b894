/*
 * Check-box listener for one row of ImsPeopleAdapter; it keeps the row's number in the adapter's
 * selectedNumbers, which IMSPeopleSelectionActivity returns.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CompoundButton;

/**
 * Keeps the row's number in the adapter's selection while its box is checked.
 */
final class PeopleCheckListener implements CompoundButton.OnCheckedChangeListener {
    final ImsPeopleAdapter adapter;
    final String number;

    PeopleCheckListener(ImsPeopleAdapter adapter, String number) {
        this.adapter = adapter;
        this.number = number;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Removing a number not in the list changes nothing, and the contains check keeps a number
        // from being added twice.
        if (!isChecked) {
            adapter.selectedNumbers.remove(number);
        } else if (!adapter.selectedNumbers.contains(number)) {
            adapter.selectedNumbers.add(number);
        }
    }
}
