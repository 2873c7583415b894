package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;

/**
 * Implemented by the activity that hosts ContactsFragment: it shows a picked contact's details.
 */
public interface DetailsCallback {
	/**
	 * contact holds the contact's "_id" (long), "name" and "lookup".
	 */
	void onContactSelected(Bundle contact);
}
