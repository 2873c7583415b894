package com.elvalio.itelmobiledialer.dialer;

import android.text.Editable;
import android.text.TextWatcher;

final class NumberTextWatcher implements TextWatcher {
    final DialerInitRunnable initRunnable;
    NumberTextWatcher(DialerInitRunnable initRunnable) {
        this.initRunnable = initRunnable;
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // GAP: start
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // GAP: start
    }

    public final void afterTextChanged(Editable s) {
        // GAP: start
    }
}
