/*
 * ArrayAdapter of number strings shown in a one-line row; each row carries its number as its tag
 * and this adapter as its click listener.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The contact's numbers; tapping one broadcasts it to the details screen, which offers call, SMS
 * and message for it.
 */
class ContactNumberListAdapter extends ArrayAdapter implements View.OnClickListener {

	ContactNumberListAdapter(ShowDetailsActivity activity, Context context, ArrayList phoneNumbers) {
		super(context, android.R.layout.simple_list_item_1, phoneNumbers);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// The tag is what onClick sends, so it must stay the item's string.
		view.setTag(String.valueOf(getItem(position)));
		view.setOnClickListener(this);
		return view;
	}

	@Override
	public final void onClick(View view) {
		// Sent locally within the process; a receiver must be registered with
		// LocalBroadcastManager for this exact action.
		Intent intent = new Intent("com.elvalio.dialer.dialpad_intent_filter");
		intent.putExtra("phonenumber", (String) view.getTag());
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
	}
}
