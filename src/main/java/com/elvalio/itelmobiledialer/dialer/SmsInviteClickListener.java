/*
 * Handles the SMS dialog's button: it sends an in-app broadcast carrying the typed number as the
 * one-element to1 array, the SMS invite text as compose, and an empty sendsms marker.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.elvalio.mobiledialer.future_technologies.future.R;

final class SmsInviteClickListener implements DialogInterface.OnClickListener
{
	final InviteFriendsActivity activity;
	final EditText editText;
	SmsInviteClickListener(InviteFriendsActivity activity, EditText editText)
	{
		this.activity = activity;
		this.editText =editText;
	}
	
	public final void onClick(DialogInterface dialog, int id)
	{
		String buffer = editText.getText().toString();
		// Empty input sends nothing.
		if (buffer.length() != 0)
		{
			String[] recepient = {buffer};
			Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
			intent.putExtra("sendsms","");
			intent.putExtra("to1", recepient);
			intent.putExtra("compose", activity.getString(R.string.sms_content));
			// LocalBroadcastManager delivers only to receivers registered with it in this process.
			android.support.v4.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
		}
	}
}
