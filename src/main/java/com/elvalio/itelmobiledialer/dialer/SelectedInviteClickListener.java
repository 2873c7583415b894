/*
 * Collects the ticked contacts' phone numbers or email addresses from the contacts Data table,
 * depending on the email flag. Email addresses go into one ACTION_SEND intent. Phone numbers go to
 * the dialer GUI as a single "sendsms" local broadcast carrying the invite text.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.elvalio.mobiledialer.future_technologies.future.R;

import java.util.ArrayList;

/**
 * Invites the ticked contacts: an invite SMS to each of their numbers, or one email to their
 * addresses through a mail app.
 */
final class SelectedInviteClickListener implements DialogInterface.OnClickListener
{
	final InviteFriendsActivity activity;
	final boolean email;

	SelectedInviteClickListener(InviteFriendsActivity activity, boolean email)
	{
		this.activity = activity;
		this.email = email;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		// The mimetype picks which Data rows are read, so the same query loop serves both email
		// and SMS.
		String mimetype = email ? ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
				: ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
		ArrayList<String> recepients = new ArrayList<String>();
		// A contact can own several rows, and all of them are added. For example, two contacts
		// with two numbers and one number give three recipients. A contact with none adds nothing.
		for (Object contactId : activity.selectedContacts)
		{
			Cursor cursor = activity.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
					new String[] { ContactsContract.Data.DATA1 }, "contact_id = ? AND mimetype = ?",
					new String[] { contactId.toString(), mimetype }, null);
			while (cursor.moveToNext())
			{
				recepients.add(cursor.getString(0));
			}
			cursor.close();
		}
		if (email)
		{
			Intent intent = new Intent("android.intent.action.SEND");
			intent.setType("plain/text");
			intent.putExtra("android.intent.extra.SUBJECT", activity.getString(R.string.email_subject));
			intent.putExtra("android.intent.extra.TEXT", activity.getString(R.string.email_content));
			intent.putExtra("android.intent.extra.EMAIL", recepients.toArray(new String[0]));
			activity.startActivity(intent);
		}
		else
		{
			Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
			intent.putExtra("sendsms", "");
			// All recipients go in one broadcast as the String array "to1", with the SMS body in
			// "compose".
			intent.putExtra("to1", recepients.toArray(new String[0]));
			intent.putExtra("compose", activity.getString(R.string.sms_content));
			android.support.v4.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
		}
	}
}
