package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.elvalio.mobiledialer.future_technologies.future.R;

/**
 * Opens the screen of the item whose icon was tapped.
 */
final class MoreItemClickListener implements View.OnClickListener {
	final MorePageAdapter adapter;

	MoreItemClickListener(MorePageAdapter adapter) {
		this.adapter = adapter;
	}

	public final void onClick(View view) {
		MorePageActivity activity = adapter.activity;
		int menuId = ((MorePageViewHolder) ((View) view.getParent()).getTag()).menuId;
		if (menuId == R.string.about) {
			activity.startActivity(new Intent(activity, AboutActivity.class));
		} else if (menuId == R.string.rates) {
			activity.startActivity(new Intent(activity, RateActivity.class));
		} else if (menuId == R.string.invite_friends) {
			activity.startActivity(new Intent(activity, InviteFriendsActivity.class));
		} else if (menuId == R.string.status) {
			// The status page is part of the messaging tab.
			((RootActivity) activity.getParent()).getTabHost().setCurrentTabByTag("messaging");
		} else if (menuId == R.string.sms) {
			// The service opens the SMS screen when it can send one.
			LocalBroadcastManager.getInstance(activity).sendBroadcast(
					new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("startsms", ""));
		}
	}
}
