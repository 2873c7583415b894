/*
 * Calls initLoader with loader id 0, no arguments and the fragment as its callbacks, wrapped as a
 * Runnable so it can be posted.
 */
package com.elvalio.itelmobiledialer.dialer;

/**
 * Starts the contact loader once the fragment's views are set up.
 */
final class FragmentInitRunnable implements Runnable {
    final InviteFriendsFragment fragment;
    FragmentInitRunnable(InviteFriendsFragment fragment) {
        this.fragment = fragment;
    }

    public final void run() {
        fragment.getLoaderManager().initLoader(0, null, fragment);
    }
}
