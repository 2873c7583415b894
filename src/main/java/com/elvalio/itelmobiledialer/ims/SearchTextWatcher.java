/*
 * Text watcher on the history search box that reloads the conversation list after each edit.
 */
package com.elvalio.itelmobiledialer.ims;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Reloads the history for the typed text.
 */
final class SearchTextWatcher implements TextWatcher {
    final IMSHistoryFragment fragment;

    SearchTextWatcher(IMSHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // The query must be stored before the restart, because HistoryCursorLoader reads it from
        // the fragment when it loads.
        fragment.searchQuery = s.toString();
        // Every keystroke restarts loader 0, and restartLoader drops a load still running for
        // older text.
        fragment.getLoaderManager().restartLoader(0, null, fragment);
    }
}
