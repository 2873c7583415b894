/*
 * Clears the shown rate and duration whenever the number text changes, so a stale rate is never
 * shown next to a different number.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A changed number no longer matches the rate and duration shown for the last one.
 */
final class NumberTextWatcher implements TextWatcher {
    final DialerInitRunnable initRunnable;
    NumberTextWatcher(DialerInitRunnable initRunnable) {
        this.initRunnable = initRunnable;
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * This runs after every edit, including a single digit typed or deleted, and it always blanks
     * both views, even when they are already empty.
     */
    public final void afterTextChanged(Editable s) {
        initRunnable.gui.rateView.setText("");
        initRunnable.gui.durationView.setText("");
    }
}
