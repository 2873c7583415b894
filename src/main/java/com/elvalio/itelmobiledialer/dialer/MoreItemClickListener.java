/*
 * Handles taps on the More page's icons, finding the item from the tag of the icon's parent view.
 * The item opens an activity, switches tabs or broadcasts to the service. For top-up, it first
 * asks for an amount, and the same object then serves as the dialog's OK listener.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.elvalio.mobiledialer.future_technologies.future.R;

/**
 * Opens the screen of the item whose icon was tapped; top-up asks for the amount, and OK sends it
 * to the service.
 */
final class MoreItemClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
	final MorePageAdapter adapter;
	/**
	 * Set by the latest top-up tap and read when OK is pressed, so the dialog callback relies on
	 * that tap having run first.
	 */
	EditText amountInput;

	MoreItemClickListener(MorePageAdapter adapter) {
		this.adapter = adapter;
	}

	public final void onClick(View view) {
		MorePageActivity activity = adapter.activity;
		// The parent row's tag holds a MorePageViewHolder, whose menuId is a string resource id.
		int menuId = ((MorePageViewHolder) ((View) view.getParent()).getTag()).menuId;
		// The id is compared with the title resources of the items; an id that matches none does
		// nothing.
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
		} else if (menuId == R.string.top_up) {
			// A new field for each dialog, so an earlier amount never carries over.
			amountInput = new EditText(activity);
			amountInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			// Passing this routes OK to the dialog onClick below.
			new AlertDialog.Builder(activity).setTitle(R.string.top_up_amount).setView(amountInput)
					.setPositiveButton(android.R.string.ok, this).setNegativeButton(android.R.string.cancel, null).show();
		}
	}

	public final void onClick(DialogInterface dialog, int which) {
		// A blank or whitespace-only amount sends nothing; any other amount is sent as typed,
		// without its surrounding spaces.
		String amount = amountInput.getText().toString().trim();
		if (amount.length() > 0) {
			LocalBroadcastManager.getInstance(adapter.activity).sendBroadcast(
					new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("topup", amount));
		}
	}
}
