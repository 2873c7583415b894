package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.os.Bundle;

/**
 * Edits the contact whose id comes in the "contactId" extra.
 */
public final class EditPhonebookActivity extends Activity {

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// GAP: contacts
	}
}
