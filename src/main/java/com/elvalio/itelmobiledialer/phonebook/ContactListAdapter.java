/*
 * CursorAdapter over the fragment's contact cursor. newView inflates a row and makes this adapter
 * its click listener. bindView fills the photo, name and presence icon, with presence taken from
 * the fragment's shared presenceMap. onClick reads the tapped row back from the cursor into a
 * Bundle for detailsCallback.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.model.PresenceInfo;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.future_technologies.future.R;

import java.util.ArrayList;

/**
 * The contact rows: photo, name and the presence of the contact's numbers. Tapping a row hands the
 * contact to the host's DetailsCallback.
 */
final class ContactListAdapter extends android.support.v4.widget.CursorAdapter implements View.OnClickListener {
	final ContactsFragment fragment;

	ContactListAdapter(ContactsFragment fragment) {
		// Starts with no cursor and no auto-requery; a cursor must be set before any rows bind.
		super(fragment.getActivity(), null, false);
		this.fragment = fragment;
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.phonebook_contact_row, parent, false);
		view.setOnClickListener(this);
		return view;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		// The cursor must carry _id, display_name, photo_id and lookup columns.
		long id = cursor.getLong(cursor.getColumnIndex("_id"));
		((TextView) view.findViewById(R.id.tvName)).setText(cursor.getString(cursor.getColumnIndex("display_name")));

		// Photos are decoded during bind, so a flinging list shows the placeholder.
		Bitmap photo = null;
		// A null photo_id also skips the lookup and shows the placeholder.
		if (fragment.contactNumberFinder.getScrollState() != AbsListView.OnScrollListener.SCROLL_STATE_FLING
				&& !cursor.isNull(cursor.getColumnIndex("photo_id"))) {
			photo = ContactUtils.getPhotoBitmap(context, id);
		}
		ImageView photoView = (ImageView) view.findViewById(R.id.contact_image);
		if (photo == null) {
			photoView.setImageResource(R.drawable.pic_phonebook_no_image);
		} else {
			photoView.setImageBitmap(photo);
		}

		// The first of the contact's numbers with a known state gives the icon: 1 online, 2 busy,
		// 3 away, anything else offline.
		ArrayList numbers = new ArrayList();
		for (Object number : ContactUtils.getPhoneNumbers(context, id + "")) {
			// Digits only, so "+1 (555) 010" and "1555010" compare equal.
			numbers.add(((String) number).replaceAll("\\D", ""));
		}
		int state = 0;
		// Iterates under presenceMap's monitor; code that writes the map must lock the same object
		// to be kept out.
		synchronized (fragment.presenceMap) {
			for (Object value : fragment.presenceMap.values()) {
				PresenceInfo info = (PresenceInfo) value;
				// The iteration order of presenceMap decides which matching entry wins.
				if (state == 0 && numbers.contains(info.number.replaceAll("\\D", ""))) {
					state = info.presenceState;
				}
			}
		}
		int icon = state == 1 ? android.R.drawable.presence_online : state == 2 ? android.R.drawable.presence_busy
				: state == 3 ? android.R.drawable.presence_away : android.R.drawable.presence_offline;
		((ImageView) view.findViewById(R.id.presence)).setImageResource(icon);
	}

	@Override
	public final void onClick(View view) {
		// Each row reports its own position; setItemChecked marks it in the list's choice mode.
		int position = fragment.listView.getPositionForView(view);
		fragment.listView.setItemChecked(position, true);
		Cursor cursor = getCursor();
		// Moving the shared cursor here does not disturb binding, since CursorAdapter repositions
		// it before each bind.
		cursor.moveToPosition(position);
		Bundle contact = new Bundle();
		contact.putLong("_id", cursor.getLong(cursor.getColumnIndex("_id")));
		contact.putString("name", cursor.getString(cursor.getColumnIndex("display_name")));
		contact.putString("lookup", cursor.getString(cursor.getColumnIndex("lookup")));
		fragment.detailsCallback.onContactSelected(contact);
	}
}
