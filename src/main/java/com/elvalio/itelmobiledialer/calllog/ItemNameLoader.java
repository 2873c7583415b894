/*
 * Runs on the fragment's Handler after CallLogAdapter.bindView posts it, and writes the contact
 * name for a row's number into that row's holder.
 */
package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.future_technologies.future.R;

final class ItemNameLoader implements Runnable {
    final CallLogAdapter adapter;
    final String number;
    final CallLogViewHolder holder;

    ItemNameLoader(CallLogAdapter adapter, String number, CallLogViewHolder holder) {
        this.adapter = adapter;
        this.number = number;
        this.holder = holder;
    }

    @Override
    public final void run() {
        String name;

        // Keyed by containsKey, so null lookups are stored too, and each number reaches
        // ContactUtils once per adapter.
        if (!adapter.nameCache.containsKey(number)) {
            name = ContactUtils.getContactName(adapter.fragment.getActivity(), number);
            adapter.nameCache.put(number, name);
        } else {
            name = (String) adapter.nameCache.get(number);
        }

        // A null or empty name shows the number on the name line and the unknown string below it.
        if (name == null || name.equals("")) {
            this.holder.nameText.setText(number);
            this.holder.numberText.setText(adapter.fragment.getString(R.string.unknown));
        } else {
            this.holder.nameText.setText(name);
            this.holder.numberText.setText(number);
        }
    }
}
