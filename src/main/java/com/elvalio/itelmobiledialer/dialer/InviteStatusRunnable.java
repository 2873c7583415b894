/*
 * Sets the background of the given InviteFriendsActivity's registration_status ImageView to a
 * drawable resource id when run, so a Handler post decides which thread changes the view.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.ImageView;

import com.elvalio.mobiledialer.future_technologies.future.R;

final class InviteStatusRunnable implements Runnable
{
	final InviteFriendsActivity activity;
	final int resId;
	
	InviteStatusRunnable(InviteFriendsActivity activity, int resId)
	{
		this.activity = activity;
		this.resId = resId;
	}
	public final void run()
	{
		((ImageView)activity.findViewById(R.id.registration_status)).setBackgroundResource(resId);
	}
}
