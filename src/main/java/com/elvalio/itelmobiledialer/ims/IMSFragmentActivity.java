package com.elvalio.itelmobiledialer.ims;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.phonebook.ContactsFragment;

public final class IMSFragmentActivity extends FragmentActivity { // GAP: ims
    TextView leftTab;
    TextView middleTab;
    TextView rightTab;
    IMSHistoryFragment historyFragment;
    ContactsFragment otherFragment;

    final void refreshTabState() {
        // GAP: ims
    }

    final void onRightTabSelected() {
        // GAP: ims
    }

    final void onSelectionComplete() {
        // GAP: ims
    }
}
