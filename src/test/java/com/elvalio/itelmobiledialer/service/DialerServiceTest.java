/*
 * Runs DialerService against a Switch started for each test, recording every local broadcast sent
 * to the dialpad and splash filters in seen. start stores credentials and restarts the service,
 * and send posts the same GUI commands the screens send. The tests cover registration status and
 * balance, a wrong password, missing or unknown operator codes, both sign-up flows, topping up
 * from the More page, reconnecting after a network change, pausing registration on screen off, and
 * the newer-version toast.
 */
package com.elvalio.itelmobiledialer.service;

import static com.elvalio.itelmobiledialer.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.elvalio.itelmobiledialer.dialer.MorePageActivity;
import com.elvalio.itelmobiledialer.dialer.SignupActivity;
import com.elvalio.itelmobiledialer.dialer.SignupActivityWithSMS;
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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DialerServiceTest {
    /**
     * Extra keys under which the service reports the status text, the balance text and the
     * registration image.
     */
    private static final String STATUS = "com.elvalio.itelmobiledialer.message.update_display_status";
    private static final String BALANCE = "com.elvalio.itelmobiledialer.message.update_balance";
    private static final String IMAGE = "com.elvalio.itelmobiledialer.message.update_registration_image";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every broadcast received, in arrival order; tests clear it to look only at later phases.
     */
    private final List<Intent> seen = new ArrayList<>();
    private Switch sw;

    private ServiceController<DialerService> service;

    @Before
    public void setUp() throws Exception {
        // A fresh broadcast manager keeps receivers registered by earlier tests from seeing this
        // test's broadcasts.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        sw = Switch.start();
        // Operator 77 carries a website, and account 1001 starts with a balance of 5.00.
        sw.addOperator("77", "Test Telecom").website = "example.org";
        sw.addAccount("1001", "secret", "5.00");
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.add(intent);
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("splash_intent"));
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            service.destroy();
        }
        sw.stop();
    }

    /**
     * The credentials are committed before the service is created. Any earlier service is
     * destroyed first, so only one service talks to the switch at a time.
     */
    private ServiceController<DialerService> start(String opCode, String username, String password) {
        app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("op_code", opCode)
                .putString("username", username).putString("password", password).commit();
        if (service != null) {
            service.destroy();
        }
        return service = Robolectric.buildService(DialerService.class).create().startCommand(0, 1);
    }

    /**
     * True if any recorded intent has the key; a null value matches any value, otherwise the
     * string extra must equal it.
     */
    private boolean seen(String key, String value) {
        for (Intent intent : seen) {
            if (intent.hasExtra(key) && (value == null || value.equals(intent.getStringExtra(key)))) {
                return true;
            }
        }
        return false;
    }

    private void send(String key, String value) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra(key, value));
    }

    @Test
    public void registersAndShowsOperatorAndBalance() throws Exception {
        // With messaging turned off for the operator, a startims command shows a toast and starts
        // no activity.
        sw.operators.get("77").im = false;
        start("77", "1001", "secret");
        await(() -> seen(STATUS, "Registered") && seen(BALANCE, "Balance: 5.00"));
        assertTrue(seen(STATUS, "Registering…") && seen("operator_name", "Test Telecom"));
        send("startims", "2002");
        ShadowLooper.idleMainLooper();
        assertEquals("Messaging is not available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(sw.accounts.get("1001").registered);
        // After registering, the service stores the provisioning port as switch_port.
        assertEquals(String.valueOf(app.getResources().getInteger(R.integer.provisioning_port)),
                app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("switch_port", ""));

        // With the switch stopped, a register command still reports "Registering…". After 2 s of
        // looper time, registration has failed and a registration image update has been broadcast.
        sw.stop();
        seen.clear();
        send("register", "");
        await(() -> seen(STATUS, "Registering…"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        await(() -> !SIPProvider.registered && seen(IMAGE, null));
    }

    @Test
    public void wrongPasswordShowsInvalidLogin() throws Exception {
        start("77", "1001", "guess");
        await(() -> seen(STATUS, "Invalid username or password"));
        // A wrong password never marks the account registered on the switch.
        assertTrue(!sw.accounts.get("1001").registered);
    }

    @Test
    public void missingOrUnknownOperatorCodeAsksForOne() throws Exception {
        // An empty operator code makes the service ask for one at once via get_operator. An
        // unknown code, 99, is first rejected with "Invalid operator code" and then asked for
        // again.
        start("", "1001", "secret");
        ShadowLooper.idleMainLooper();
        assertTrue(seen("get_operator", null));
        seen.clear();
        start("99", "1001", "secret");
        await(() -> seen(STATUS, "Invalid operator code") && seen("get_operator", null));
    }

    private void signUp(Class<? extends SignupActivity> screen, String number) throws Exception {
        // Empty username and password make the service open a sign-up screen, whose class the
        // caller expects.
        start("77", "", "");
        Intent[] next = new Intent[1];
        // One-element arrays let the lambdas store the intent and the SMS they found.
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        SignupActivity signup = Robolectric.buildActivity(screen, next[0]).setup().get();
        ((EditText) signup.findViewById(R.id.signup_number)).setText(number);
        signup.findViewById(R.id.signup_button).performClick();
        byte[][] sms = new byte[1][];
        if (screen == SignupActivityWithSMS.class) {
            // For the SMS screen, the PDU the switch queued for the number is delivered as an
            // incoming SMS, which completes sign-up.
            await(() -> (sms[0] = sw.takeSms(number)) != null);
            app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {sms[0]}));
        }
        await(signup::isFinishing);
        // Sign-up is complete once the screen finishes, the stored password equals the one the
        // switch assigned, and the account is registered.
        assertEquals(sw.accounts.get(number).password, app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("password", ""));
        assertTrue(sw.accounts.get(number).registered);
    }

    @Test
    public void signUpWithThePinInTheReplyAddsTheAccount() throws Exception {
        // With automatic provisioning on, the sign-up reply completes it, and an Android account
        // named after the number is added.
        sw.operators.get("77").autoProvision = true;
        signUp(SignupActivity.class, "2002");
        await(() -> AccountManager.get(app).getAccountsByType(app.getPackageName()).length == 1);
        assertEquals("2002", AccountManager.get(app).getAccountsByType(app.getPackageName())[0].name);
    }

    @Test
    public void signUpWithThePinBySms() throws Exception {
        sw.operators.get("77").autoProvision = true;
        // Once the operator lists a sign-up number, the service chooses SignupActivityWithSMS.
        sw.operators.get("77").signupNumbers.add("+4930123");
        signUp(SignupActivityWithSMS.class, "2003");
    }

    @Test
    public void topUpItemRaisesTheBalanceShownOrTellsTheRefusal() throws Exception {
        start("77", "1001", "secret");
        await(() -> seen(BALANCE, "Balance: 5.00"));
        MorePageActivity more = Robolectric.buildActivity(MorePageActivity.class).setup().get();
        // An empty amount changes nothing; 10 raises 5.00 to 15.00. After the switch-side password
        // changes, the next top-up is refused with a toast and the balance stays 15.00.
        topUp(more, "");
        topUp(more, "10");
        await(() -> seen(BALANCE, "Balance: 15.00"));
        assertNotEquals(app.getString(R.string.top_up_refused), ShadowToast.getTextOfLatestToast());
        sw.accounts.get("1001").password = "changed";
        topUp(more, "10");
        await(() -> app.getString(R.string.top_up_refused).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("15.00", sw.accounts.get("1001").balance.toString());
    }

    private static void topUp(MorePageActivity more, String amount) {
        // The menu grid is the content view's first child, and item 5 is the top-up entry that
        // opens an amount dialog.
        GridView grid = (GridView) ((ViewGroup) more.findViewById(android.R.id.content)).getChildAt(0);
        grid.getChildAt(5).findViewById(R.id.menu_icon).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(amount);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void connectivityReconnectsAndScreenOffPausesRegistration() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // With no active network at start, the service broadcasts newtork_unavialble. A
        // CONNECTIVITY_CHANGE broadcast with Wi-Fi connected then makes it register.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ServiceController<DialerService> service = start("77", "1001", "secret");
        ShadowLooper.idleMainLooper();
        assertTrue(seen("newtork_unavialble", null));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        await(() -> sw.accounts.get("1001").registered);

        app.sendBroadcast(new Intent("android.intent.action.SCREEN_OFF"));
        ShadowLooper.idleMainLooper();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // Screen off schedules an alarm 180000 ms (3 minutes) ahead. Delivering its saved intent
        // to the service unregisters from the switch and broadcasts exit.
        assertEquals(SystemClock.elapsedRealtime() + 180000, alarm.getTriggerAtMs());
        service.withIntent(shadowOf(alarm.operation).getSavedIntent()).startCommand(0, 2);
        await(() -> !sw.accounts.get("1001").registered && seen("exit", null));
    }

    @Test
    public void newerVersionIsTold() throws Exception {
        // When the switch reports 1.1 as the newest version, the toast text includes the download
        // path for 1.1.
        sw.newestVersion = "1.1";
        start("77", "1001", "secret");
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("/download/1.1"));
    }
}
