package com.elvalio.itelmobiledialer.dialer;

import android.content.Context;
import android.os.Bundle;

import com.elvalio.itelmobiledialer.util.ContactNumberFinder;

import java.util.ArrayList;

public class InviteFriendsActivity extends android.support.v4.app.FragmentActivity {
	static Context appContext;
	static ContactNumberFinder contactNumberFinder;
	ArrayList selectedContacts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// GAP: invite
	}
}
