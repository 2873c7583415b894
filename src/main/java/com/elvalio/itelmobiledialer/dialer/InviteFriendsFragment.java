/*
 * Shows a searchable list of device contacts that have a phone number and a non-empty name, and
 * sends the SMS and email invite buttons to dialogs on InviteFriendsActivity. onActivityCreated
 * wires the search field, the ContactsCursorAdapter and the static ContactNumberFinder, then posts
 * FragmentInitRunnable. The loader callbacks feed cursors to the adapter, and each new loader
 * builds its query from the current search text. Dialog ids 101 and 102 are used when contacts are
 * selected, and 103 and 104 when none are.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.util.ContactNumberFinder;
import com.elvalio.mobiledialer.future_technologies.future.R;

import java.util.Objects;

public final class InviteFriendsFragment extends android.support.v4.app.ListFragment implements android.support.v4.app.LoaderManager.LoaderCallbacks, View.OnClickListener {

    private ListView listView = null;
    String searchQuery;
    EditText searchEdit = null;
    ContactsCursorAdapter adapter;
    private Handler handler = null;
    private ViewGroup rootView = null;
    /**
     * These columns are the ones ContactsCursorAdapter.bindView reads by name.
     */
    private String[] projection = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                                   ContactsContract.Contacts.PHOTO_ID};
    private Bundle savedState;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.invite_friends_layout, null);
        // Stores the application context in a static field that the adapter passes to the photo
        // lookup.
        InviteFriendsActivity.appContext = inflater.getContext().getApplicationContext();
        return rootView;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onLoaderReset(android.support.v4.content.Loader loader) {
        // Drops the adapter's reference to the cursor the loader is about to release.
        adapter.swapCursor(null);
    }

    @Override
    public final void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        // swapCursor leaves the old cursor open, because the loader owns and closes it.
        adapter.swapCursor(cursor);
    }

    @Override
    public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
        Uri contactUri;
        // searchEdit is still null before onActivityCreated, so until then the last stored
        // searchQuery is used.
        if (searchEdit != null) {
            searchQuery = searchEdit.getText().toString();
        }

        // A non-empty query uses the filter URI with the text encoded. Example: "ann" becomes
        // CONTENT_FILTER_URI/ann. An empty or null query lists all contacts.
        if (searchQuery != null && !searchQuery.equals("")) {
            contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(searchQuery));
        } else {
            contactUri = ContactsContract.Contacts.CONTENT_URI;
        }

        // Keeps only contacts with a non-null, non-empty name and a phone number, sorted by name
        // in the device locale.
        return new android.support.v4.content.CursorLoader(getActivity(), contactUri, projection, "((display_name NOTNULL) AND (has_phone_number=1) AND (display_name != '' ))", null, "display_name COLLATE LOCALIZED ASC");
    }

    @Override
    public final void onActivityCreated(Bundle savedState) {
        // rootView is set by onCreateView above; every lookup below needs it.
        super.onActivityCreated(savedState);
        this.savedState = savedState;
        handler = new Handler();
        searchEdit = (EditText) rootView.findViewById(R.id.searchText);
        searchEdit.addTextChangedListener(new SearchTextWatcher(this));
        listView = (ListView) rootView.findViewById(android.R.id.list);
        // requireNonNull fails at once if the fragment has no activity, instead of handing null to
        // the adapter.
        adapter = new ContactsCursorAdapter(Objects.requireNonNull((InviteFriendsActivity) getActivity()));
        listView.setAdapter(adapter);
        // The static finder is replaced each time this runs, and it is what bindView consults for
        // the fling state.
        InviteFriendsActivity.contactNumberFinder = new ContactNumberFinder(adapter);
        listView.setOnScrollListener(InviteFriendsActivity.contactNumberFinder);
        rootView.findViewById(R.id.invite_by_sms).setOnClickListener(this);
        rootView.findViewById(R.id.invite_by_email).setOnClickListener(this);
        // The post runs FragmentInitRunnable on a later pass of the main looper, after this setup
        // has returned.
        handler.post(new FragmentInitRunnable(this));
    }

    @Override
    public final void onClick(View v) {
        // The adapter's live selection list is placed on the activity before a dialog is chosen,
        // so the dialog sees the current selection.
        Log.i("Button Pressed", "Button id: " + v.getId());
        ((InviteFriendsActivity) getActivity()).selectedContacts = ((ContactsCursorAdapter) listView.getAdapter()).getSelectedContacts();

        // With no selection, 103 serves SMS and 104 serves email; with contacts selected, 101 and
        // 102 are used instead.
        if (((InviteFriendsActivity) getActivity()).selectedContacts.size() == 0) {
            switch (v.getId()) {
                // removeDialog before showDialog makes the activity build the managed dialog again
                // instead of reusing the cached one.
                case R.id.invite_by_sms:
                    ((InviteFriendsActivity) getActivity()).removeDialog(103);
                    ((InviteFriendsActivity) getActivity()).showDialog(103);
                    break;

                case R.id.invite_by_email:
                    ((InviteFriendsActivity) getActivity()).removeDialog(104);
                    ((InviteFriendsActivity) getActivity()).showDialog(104);
                    break;
                default:
                    break;
            }
        } else {
            switch (v.getId()) {
                case R.id.invite_by_sms:
                    ((InviteFriendsActivity) getActivity()).removeDialog(101);
                    ((InviteFriendsActivity) getActivity()).showDialog(101);
                    break;

                case R.id.invite_by_email:
                    ((InviteFriendsActivity) getActivity()).removeDialog(102);
                    ((InviteFriendsActivity) getActivity()).showDialog(102);
                    break;

                default:
                    break;
            }
        }
    }

}
