package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

final class ContactListAdapter extends android.support.v4.widget.CursorAdapter {
	final ContactsFragment fragment;

	ContactListAdapter(ContactsFragment fragment) {
		super(fragment.getActivity(), null, false);
		this.fragment = fragment;
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		return null; // GAP: contacts
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		// GAP: contacts
	}
}
