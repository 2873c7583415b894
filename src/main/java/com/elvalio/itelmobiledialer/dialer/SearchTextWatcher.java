/*
 * Reloads the invite list as the search text changes.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Reloads the contacts for the typed text, which the fragment reads when it creates the loader.
 */
final class SearchTextWatcher implements TextWatcher {
    final InviteFriendsFragment fragment;
    SearchTextWatcher(InviteFriendsFragment fragment) {
        this.fragment = fragment;
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public final void afterTextChanged(Editable s) {
        // Loader 0 is restarted with the fragment as its callbacks on every edit. The fragment
        // builds its new query from the current text, so each keystroke triggers a fresh query.
        fragment.getLoaderManager().restartLoader(0, null, fragment);
    }
}
