package com.elvalio.itelmobiledialer.dialer;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.elvalio.itelmobiledialer.calllog.CallLogActivity;
import com.elvalio.itelmobiledialer.ims.IMSFragmentActivity;
import com.elvalio.itelmobiledialer.phonebook.ContactsActivity;
import com.elvalio.mobiledialer.future_technologies.future.R;

/**
 * The launcher: a tab host that opens on the dialer tab.
 */
public class RootActivity extends TabActivity {
	public static boolean serviceDestroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root);
		TabHost tabHost = getTabHost();
		addTab(tabHost, "dialer", R.string.tab_dialer, ITelMobileDialerGUI.class);
		addTab(tabHost, "calllog", R.string.tab_call_log, CallLogActivity.class);
		addTab(tabHost, "contacts", R.string.tab_contacts, ContactsActivity.class);
		addTab(tabHost, "messaging", R.string.tab_messaging, IMSFragmentActivity.class);
		addTab(tabHost, "more", R.string.tab_more, MorePageActivity.class);
	}

	private void addTab(TabHost tabHost, String tag, int labelId, Class<?> activityClass) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(labelId))
				.setContent(new Intent(this, activityClass)));
	}

	public void handleCallLogAction(String number) {
		// GAP: start
	}
}
