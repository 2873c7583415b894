/*
 * Acts as the launcher's tab host. It creates five tabs, registers for the service's local
 * "splash_intent" broadcasts and then starts DialerService. Each broadcast is handled by the first
 * extra key that matches: it may ask for an operator code, report that the network is unavailable,
 * finish the activity, flag new messages on the messaging tab, or store the operator's name and
 * website and refresh the dialer tab. The operator code the user enters is saved to preferences
 * before registration is requested again.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.calllog.CallLogActivity;
import com.elvalio.itelmobiledialer.ims.IMSFragmentActivity;
import com.elvalio.itelmobiledialer.phonebook.ContactsActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.mobiledialer.future_technologies.future.R;

/**
 * The launcher: a tab host that opens on the dialer tab, starts DialerService and follows the
 * service's "splash_intent" broadcasts.
 */
public class RootActivity extends TabActivity {
	public static boolean serviceDestroyed;
	/**
	 * These are static, so they outlive this activity. They stay null until the first
	 * operator_name broadcast.
	 */
	static String operatorName;
	static String operatorWebsite;

	private final BroadcastReceiver splashReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the first matching key is acted on, so an intent carrying several keys triggers
			// only one of these branches.
			if (intent.hasExtra("get_operator")) {
				askOperator();
			} else if (intent.hasExtra("newtork_unavialble")) {
				Toast.makeText(RootActivity.this, R.string.network_unavailable, Toast.LENGTH_LONG).show();
			} else if (intent.hasExtra("exit")) {
				finish();
			} else if (intent.hasExtra("show_tab_notification")) {
				// Index 3 is the fourth tab added, messaging. The new-message label is set only
				// while another tab is showing.
				if (getTabHost().getCurrentTab() != 3) {
					setMessagingLabel(R.string.tab_messaging_new);
				}
			} else if (intent.hasExtra("operator_name")) {
				// After storing the values, the dialer tab's activity is fetched by its tag
				// "dialer" and redrawn.
				operatorName = intent.getStringExtra("operator_name");
				operatorWebsite = intent.getStringExtra("operator_website");
				((ITelMobileDialerGUI) getLocalActivityManager().getActivity("dialer")).refreshDisplay();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root);
		TabHost tabHost = getTabHost();
		// The order of these calls fixes the tab indexes: dialer 0, calllog 1, contacts 2,
		// messaging 3, more 4. The receiver and setMessagingLabel rely on messaging being index 3.
		addTab(tabHost, "dialer", R.string.tab_dialer, ITelMobileDialerGUI.class);
		addTab(tabHost, "calllog", R.string.tab_call_log, CallLogActivity.class);
		addTab(tabHost, "contacts", R.string.tab_contacts, ContactsActivity.class);
		addTab(tabHost, "messaging", R.string.tab_messaging, IMSFragmentActivity.class);
		addTab(tabHost, "more", R.string.tab_more, MorePageActivity.class);
		// Opening the messaging tab puts back its plain label, which clears the new-message flag.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tag) {
				if (tag.equals("messaging")) {
					setMessagingLabel(R.string.tab_messaging);
				}
			}
		});
		// The receiver is registered before the service is started, so broadcasts the service
		// sends as it starts find it in place.
		LocalBroadcastManager.getInstance(this).registerReceiver(splashReceiver, new IntentFilter("splash_intent"));
		startService(new Intent(this, DialerService.class));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(splashReceiver);
		super.onDestroy();
	}

	private void addTab(TabHost tabHost, String tag, int labelId, Class<?> activityClass) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(labelId))
				.setContent(new Intent(this, activityClass)));
	}

	/**
	 * This sets the text view with android.R.id.title inside the fourth tab's indicator, which is
	 * the messaging tab.
	 */
	private void setMessagingLabel(int labelId) {
		((TextView) getTabWidget().getChildTabViewAt(3).findViewById(android.R.id.title)).setText(labelId);
	}

	/** The code entered is stored and the service tries registration again with it. */
	private void askOperator() {
		final EditText input = new EditText(this);
		// The dialog cannot be cancelled, so the user must confirm a code, possibly an empty one,
		// to continue.
		new AlertDialog.Builder(this).setTitle(R.string.opcode).setView(input).setCancelable(false)
				.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The trimmed code is written with commit, which returns only after it is
						// stored, so it is saved before the register broadcast below goes out.
						getSharedPreferences("MobileDialer", MODE_PRIVATE).edit()
								.putString("op_code", input.getText().toString().trim()).commit();
						LocalBroadcastManager.getInstance(RootActivity.this).sendBroadcast(
								new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("register", ""));
					}
				}).show();
	}

	/** A call-log entry is called back as the dialer's call button does. */
	public void handleCallLogAction(String number) {
		ITelMobileDialerGUI.startCall(this, number);
	}
}
