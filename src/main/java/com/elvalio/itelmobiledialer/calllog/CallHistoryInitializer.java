/*
 * Runs initLoader with id 0 and the fragment as callbacks; a loader already made for that id is
 * reused, so the next page comes from the adapter's restartLoader instead.
 */
package com.elvalio.itelmobiledialer.calllog;

/**
 * Starts the fragment's loader once its list and adapter are in place.
 */
final class CallHistoryInitializer implements Runnable {
    final CallHistoryFragment fragment;

    CallHistoryInitializer(CallHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.getLoaderManager().initLoader(0, null, fragment);
    }
}
