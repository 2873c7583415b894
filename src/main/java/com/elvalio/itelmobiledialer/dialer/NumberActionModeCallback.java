/*
 * Blocks the system's text-selection action bar on the number field. Returning false from
 * onCreateActionMode cancels the action mode before it appears, so the other callbacks are never
 * reached.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Refuses the system's selection bar: the number's own tooltip offers copy, paste and select-all.
 */
final class NumberActionModeCallback implements ActionMode.Callback {
    /**
     * Kept for the callback's owner; none of the methods here read it.
     */
    final DialerInitRunnable initRunnable;
    NumberActionModeCallback(DialerInitRunnable initRunnable) {
        this.initRunnable = initRunnable;
    }

    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning false here is what stops the bar from being shown at all.
        return false;
    }

    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    public final void onDestroyActionMode(ActionMode mode) {
    }
}
