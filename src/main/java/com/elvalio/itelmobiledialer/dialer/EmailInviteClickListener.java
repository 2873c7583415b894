/*
 * Handles the email dialog's button: it opens a send intent addressed to the text typed in the
 * EditText, with the invite subject and body taken from string resources.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.elvalio.mobiledialer.future_technologies.future.R;

final class EmailInviteClickListener implements DialogInterface.OnClickListener
{
	final InviteFriendsActivity activity;
	final EditText editText;
	
	EmailInviteClickListener(InviteFriendsActivity activity, EditText editText)
	{
		this.activity = activity;
		this.editText = editText;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
		String to = editText.getText().toString();
		// Empty input starts no intent.
		if (to.length() != 0)
		{
			String[] recepient = { to };
			Intent intent = new Intent("android.intent.action.SEND");
			intent.setType("plain/text");
			intent.putExtra("android.intent.extra.SUBJECT", activity.getString(R.string.email_subject));
			intent.putExtra("android.intent.extra.TEXT", activity.getString(R.string.email_content));
			// EXTRA_EMAIL expects a String array, so the single address is wrapped in a
			// one-element array.
			intent.putExtra("android.intent.extra.EMAIL", recepient);
			activity.startActivity(intent);
		}
	}
}
