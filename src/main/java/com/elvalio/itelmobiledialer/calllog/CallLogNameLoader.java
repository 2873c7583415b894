/*
 * Fills a call history row's name and number lines with the contact name for its number. It calls
 * ContactUtils only the first time a number is seen, then reads the adapter's nameCache.
 */
package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.future_technologies.future.R;

final class CallLogNameLoader implements Runnable {
    final CallHistoryAdapter adapter;
    final String number;
    final CallLogViewHolder holder;

    CallLogNameLoader(CallHistoryAdapter adapter, String number, CallLogViewHolder holder) {
        this.adapter = adapter;
        this.number = number;
        this.holder = holder;
    }

    @Override
    public final void run() {
        String name;

        // Uses containsKey rather than a null check, so a number with no contact is cached as null
        // and not looked up again.
        if (!this.adapter.nameCache.containsKey(number)) {
            name = ContactUtils.getContactName(adapter.fragment.getActivity(), number);
            this.adapter.nameCache.put(number, name);
        } else {
            name = (String) this.adapter.nameCache.get(number);
        }

        // With no name, the number moves to the name line and the number line shows the unknown
        // text.
        if (name == null || name.equals("")) {
            this.holder.nameText.setText(number);
            this.holder.numberText.setText(this.adapter.fragment.getString(R.string.unknown));
        } else {
            this.holder.nameText.setText(name);
            this.holder.numberText.setText(number);
        }
    }
}
