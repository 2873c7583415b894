/*
 * Adds InviteFriendsFragment once and shows the current info text and registration image through
 * runnables on the UI thread. It then follows updates broadcast on the dial-pad filter until
 * onDestroy. onCreateDialog builds all four invite dialogs from one builder: the parity of the id
 * picks the SMS or email title, and the range picks a confirmation for ticked contacts or an input
 * field with its own send listener.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.util.ContactNumberFinder;
import com.elvalio.mobiledialer.future_technologies.future.R;

import java.util.ArrayList;

/**
 * Hosts InviteFriendsFragment under the service's info and registration state. Dialogs 101 and 102
 * invite the ticked contacts by SMS and by email, 103 and 104 a typed number or address.
 */
public class InviteFriendsActivity extends android.support.v4.app.FragmentActivity {
	static Context appContext;
	static ContactNumberFinder contactNumberFinder;
	ArrayList selectedContacts;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra(ITelMobileDialerGUI.MESSAGE + "update_info")) {
				runOnUiThread(new InviteInfoRunnable(InviteFriendsActivity.this,
						intent.getStringExtra(ITelMobileDialerGUI.MESSAGE + "update_info")));
			} else if (intent.hasExtra(ITelMobileDialerGUI.MESSAGE + "update_registration_image")) {
				runOnUiThread(new InviteStatusRunnable(InviteFriendsActivity.this, ITelMobileDialerGUI.statusImage()));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.invite_friends);
		setContentView(R.layout.invite_friends);
		// After a recreation the FragmentManager restores the fragment itself, so adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.invite_fragment, new InviteFriendsFragment()).commit();
		}
		// Shows the current values at once; the receiver only brings later changes.
		runOnUiThread(new InviteInfoRunnable(this, ITelMobileDialerGUI.info));
		runOnUiThread(new InviteStatusRunnable(this, ITelMobileDialerGUI.statusImage()));
		// Unregistered in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Odd ids (101, 103) get the SMS title and even ids (102, 104) the email title. Cancel
		// only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setNegativeButton(R.string.cancel, null)
				.setTitle(id % 2 == 1 ? R.string.invite_by_sms : R.string.invite_by_email);
		DialogInterface.OnClickListener listener;
		// 101 and 102 confirm a fixed message for the ticked contacts; the listener's flag is true
		// only for 102, the email case.
		if (id < 103) {
			builder.setMessage(id == 101 ? R.string.sms_content : R.string.email_content);
			listener = new SelectedInviteClickListener(this, id == 102);
		} else {
			EditText editText = new EditText(this);
			// 103 asks for a phone number; any other id of 103 or more gets an email-address
			// field.
			if (id == 103) {
				editText.setInputType(InputType.TYPE_CLASS_PHONE);
				listener = new SmsInviteClickListener(this, editText);
			} else {
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				listener = new EmailInviteClickListener(this, editText);
			}
			builder.setView(editText);
		}
		// Send runs the listener chosen above.
		return builder.setPositiveButton(R.string.send, listener).create();
	}
}
