/*
 * The activity wires its three tab labels and the delete button to itself as click listener and
 * backs the ViewPager with ImsPagerAdapter. IMSPageChangeListener reacts to page changes by
 * calling back into refreshTabState or onRightTabSelected. The history fragment's selection lists
 * are shared state: the delete button toggles selection mode and onSelectionComplete empties them.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.phonebook.ContactsFragment;
import com.elvalio.itelmobiledialer.phonebook.DetailsCallback;
import com.elvalio.itelmobiledialer.phonebook.ShowDetailsActivity;
import com.elvalio.itelmobiledialer.phonebook.TabRequestListener;
import com.elvalio.mobiledialer.future_technologies.future.R;

/**
 * The messaging tab: conversations, contacts and the user's own status, paged under three tab
 * labels, with the button that deletes conversations.
 */
public final class IMSFragmentActivity extends FragmentActivity implements DetailsCallback, TabRequestListener, View.OnClickListener {
    TextView leftTab;
    TextView middleTab;
    TextView rightTab;
    IMSHistoryFragment historyFragment;
    ContactsFragment otherFragment;
    ViewPager pager;
    View deleteButton;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ims_main);
        // Both fragments must exist before the pager's adapter is set, because
        // ImsPagerAdapter.getItem returns these fields for pages 0 and 1.
        historyFragment = new IMSHistoryFragment();
        otherFragment = new ContactsFragment();
        leftTab = (TextView) findViewById(R.id.left_tab);
        middleTab = (TextView) findViewById(R.id.middle_tab);
        rightTab = (TextView) findViewById(R.id.right_tab);
        deleteButton = findViewById(R.id.delete_ims_log);
        leftTab.setOnClickListener(this);
        middleTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        pager = (ViewPager) findViewById(R.id.ims_pager);
        pager.setAdapter(new ImsPagerAdapter(this));
        IMSPageChangeListener pageChangeListener = new IMSPageChangeListener(this);
        pager.setOnPageChangeListener(pageChangeListener);
        // A ViewPager does not report its first page through the listener, so page 0's state is
        // applied by hand here.
        pageChangeListener.onPageSelected(0);
    }

    @Override
    public final void onContactSelected(Bundle contact) {
        startActivity(new Intent(this, ShowDetailsActivity.class).putExtras(contact));
    }

    @Override
    public final void onClick(View v) {
        // Tabs select pages 0 to 2; the delete button is the only other view registered, so it
        // falls to the default branch.
        switch (v.getId()) {
            case R.id.left_tab:
                pager.setCurrentItem(0);
                break;
            case R.id.middle_tab:
                pager.setCurrentItem(1);
                break;
            case R.id.right_tab:
                pager.setCurrentItem(2);
                break;
            default:
                historyFragment.toggleSelectionMode();
                break;
        }
    }

    /**
     * Deleting is offered on the conversations page only.
     */
    final void refreshTabState() {
        deleteButton.setVisibility(pager.getCurrentItem() == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The status page hides the delete button regardless of what refreshTabState last set.
     */
    final void onRightTabSelected() {
        deleteButton.setVisibility(View.INVISIBLE);
    }

    /**
     * After a deletion: the selection is emptied and the conversations load again.
     */
    final void onSelectionComplete() {
        // Both lists are emptied before the reload so that no row comes back checked for a
        // conversation that may be gone.
        historyFragment.selectedIds.clear();
        historyFragment.selectedNumbers.clear();
        // Loader id 0 with the fragment as callbacks restarts the conversation load, dropping any
        // load in progress.
        historyFragment.getLoaderManager().restartLoader(0, null, historyFragment);
    }
}
