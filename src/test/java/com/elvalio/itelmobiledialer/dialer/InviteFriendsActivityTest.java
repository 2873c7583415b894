/*
 * Tests the invite-friends screen under Robolectric against four contacts placed in
 * ContactsProviderStandIn: Bob, adam with two numbers, Alice, and Carol with no number.
 * startSwitch and startService are public static, so other tests can reuse them. They must run in
 * that order, because startService waits for account 1001, which startSwitch creates, to be
 * registered. open builds the activity and waits for its list, row reads one row's holder, and
 * invite drives the dialog behind an invite button. tearDown stops the service only when a test
 * started it.
 */
package com.elvalio.itelmobiledialer.dialer;

import static com.elvalio.itelmobiledialer.Await.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Data;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.ContactsProviderStandIn;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.switchstandin.Switch;
import com.elvalio.mobiledialer.future_technologies.future.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Switch sw;
    private ServiceController<DialerService> service;
    private InviteFriendsFragment list;
    private long adam;

    public static Switch startSwitch() throws Exception {
        // Clears LocalBroadcastManager's cached singleton, so receivers registered during an
        // earlier test do not carry over into this one.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // commit writes synchronously, so the operator code and credentials are stored before
        // anything reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("op_code", "77")
                .putString("username", "1001").putString("password", "secret").commit();
        Switch sw = Switch.start();
        sw.addOperator("77", "Test Telecom");
        sw.addAccount("1001", "secret", "5.00");
        return sw;
    }

    public static ServiceController<DialerService> startService(Switch sw) throws InterruptedException {
        ServiceController<DialerService> service = Robolectric.buildService(DialerService.class).create().startCommand(0, 1);
        // Waits for both sides to agree: the Switch's record for account 1001 and the static
        // SIPProvider.registered flag.
        await(() -> sw.accounts.get("1001").registered && SIPProvider.registered);
        return service;
    }

    @Before
    public void setUp() throws Exception {
        sw = startSwitch();
        // Registered under the contacts authority, so the activity's contact queries reach
        // ContactsProviderStandIn.
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, "com.android.contacts");
        ContentResolver contacts = app.getContentResolver();
        ContactsProviderStandIn.add(contacts, "Bob", null, "555 0104");
        // adam's id is kept because getSelectedContacts reports the ticked contacts by id.
        adam = ContactsProviderStandIn.add(contacts, "adam", null, "555 0101", "555 0102");
        ContactsProviderStandIn.add(contacts, "Alice", null, "555 0103");
        // open expects three rows for four contacts, so Carol, added without a number, is not
        // listed.
        ContactsProviderStandIn.add(contacts, "Carol", null);
    }

    @After
    public void tearDown() throws Exception {
        // service is still null in tests that never call startService.
        if (service != null) {
            service.destroy();
        }
        sw.stop();
    }

    private void open() throws Exception {
        InviteFriendsActivity activity = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        list = (InviteFriendsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.invite_fragment);
        await(() -> list.getListView().getChildCount() == 3);
    }

    private ContactViewHolder row(int i) {
        // Each row view carries its ContactViewHolder as its tag.
        return (ContactViewHolder) list.getListView().getChildAt(i).getTag();
    }

    private void invite(int button, String typed) {
        list.getView().findViewById(button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With null the dialog's input is left alone. Any string, including an empty one, is typed
        // into it before confirming.
        if (typed != null) {
            ((EditText) shadowOf(dialog).getView()).setText(typed);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper, so the sends or the started activity
        // are visible when invite returns.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void browseGroupsByLetterTicksAndSearches() throws Exception {
        open();
        // Names sort without regard to case, so lowercase adam comes before Alice.
        assertEquals("adam Alice Bob", row(0).name.getText() + " " + row(1).name.getText() + " " + row(2).name.getText());
        // adam and Alice share the letter A, so only adam starts a section.
        assertEquals(Arrays.asList(true, false, true), Arrays.asList(row(0).firstInSection, row(1).firstInSection, row(2).firstInSection));
        row(0).inviteCheck.performClick();
        assertEquals(Arrays.asList(adam), list.adapter.getSelectedContacts());

        // Filtering on "ad" leaves one row, and adam's tick survives the filter.
        list.searchEdit.setText("ad");
        await(() -> list.getListView().getChildCount() == 1);
        assertEquals("adam", row(0).name.getText().toString());
        assertTrue(row(0).inviteCheck.isChecked());
    }

    @Test
    public void smsInviteGoesToTickedContactsOrTypedNumber() throws Exception {
        service = startService(sw);
        open();
        row(0).inviteCheck.performClick();
        row(2).inviteCheck.performClick();
        invite(R.id.invite_by_sms, null);
        // Ticking adam (row 0) and Bob (row 2) gives three texts, one per number: 555 0101, 555
        // 0102 and 555 0104. smsSent maps each number to its list of texts.
        await(() -> sw.smsSent.size() == 3);
        assertEquals(Arrays.asList(app.getString(R.string.sms_content)), sw.smsSent.get("555 0102"));
        assertTrue(sw.smsSent.containsKey("555 0101") && sw.smsSent.containsKey("555 0104"));

        // Unticking both leaves only typed numbers as recipients. The empty entry adds nothing, so
        // the count is 4 once 555 0199 arrives.
        row(0).inviteCheck.performClick();
        row(2).inviteCheck.performClick();
        invite(R.id.invite_by_sms, "");
        invite(R.id.invite_by_sms, "555 0199");
        await(() -> sw.smsSent.containsKey("555 0199"));
        assertEquals(4, sw.smsSent.size());
    }

    @Test
    public void emailInviteOpensTheMailApp() throws Exception {
        // Adds an email data row to adam's raw contact, giving the email invite an address to use.
        ContentValues email = new ContentValues();
        email.put(Data.RAW_CONTACT_ID, adam);
        email.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
        email.put(Data.DATA1, "adam@example.org");
        app.getContentResolver().insert(Data.CONTENT_URI, email);
        open();
        row(0).inviteCheck.performClick();
        invite(R.id.invite_by_email, null);
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"adam@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // With no ticks left, the typed address is the only recipient.
        row(0).inviteCheck.performClick();
        invite(R.id.invite_by_email, "zoe@example.org");
        assertArrayEquals(new String[] {"zoe@example.org"},
                shadowOf(app).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
