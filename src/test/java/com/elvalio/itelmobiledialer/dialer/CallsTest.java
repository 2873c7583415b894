/*
 * End-to-end Robolectric tests of voice calls. A switch started for each test holds an operator,
 * two accounts and rates; the root activity starts DialerService, and the tests wait for the
 * client to register before dialling. Outgoing calls are followed through the call screen's labels
 * and the call log. Incoming calls come from a second client on a UDP socket. In-call controls are
 * checked against the audio, sensor and Bluetooth shadows, and call-through goes through the
 * phone's dialer and call log. Each test first resets singletons and the saved login; afterwards
 * the service and switch are stopped.
 */
package com.elvalio.itelmobiledialer.dialer;

import static com.elvalio.itelmobiledialer.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.CallLogProviderStandIn;
import com.elvalio.itelmobiledialer.database.CallLogManager;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.SipMessage;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    final Application app = RuntimeEnvironment.getApplication();
    Switch sw;
    ServiceController<DialerService> service;
    ITelMobileDialerGUI gui;
    DatagramSocket peer;

    @Before
    public void setUp() throws Exception {
        // Drops the broadcast manager singleton, so receivers left from an earlier test cannot get
        // this test's broadcasts.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(CallLogManager.class, "instance", null);
        sw = Switch.start();
        // Operator 77, whose access number 5550100 is what call-through dials ahead of the number.
        sw.addOperator("77", "Telecom").access = "5550100";
        // Both accounts start with 5.00; 1001 is the client's login and 1002 the second client's.
        sw.addAccount("1001", "secret", "5.00");
        sw.addAccount("1002", "pass", "5.00");
        // commit() writes the login at once, before the service reads it.
        app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("op_code", "77")
                .putString("username", "1001").putString("password", "secret").commit();
    }

    @After
    public void tearDown() throws Exception {
        service.destroy();
        sw.stop();
    }

    void start() throws Exception {
        // The root activity's current tab is the dialer; setting it up starts the service, whose
        // intent is replayed here.
        gui = (ITelMobileDialerGUI) Robolectric.buildActivity(RootActivity.class).setup().get().getCurrentActivity();
        service = Robolectric.buildService(DialerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // No test dials before registration completes.
        await(() -> SIPProvider.registered);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Runs the work that the click posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    Intent started() throws Exception {
        Intent[] next = new Intent[1];
        // A one-slot array lets the lambda keep the intent it found; polling continues until an
        // activity has been started.
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    CallFrameGUIActivity screen() throws Exception {
        return Robolectric.buildActivity(CallFrameGUIActivity.class, started()).setup().get();
    }

    CallFrameGUIActivity dial(String number) throws Exception {
        // The call screen is built from the intent that the call button started.
        gui.numberView.setText(number);
        click(gui, R.id.call);
        return screen();
    }

    /** The newest call-log row: number, type and duration. */
    String lastCall() {
        Cursor c = CallLogManager.getInstance(app).getCallLogs(1, false);
        // Columns 1, 4 and 3 are number, type and duration, so a five-second outgoing call reads
        // '4930123456 0 5000'; an empty log gives an empty string.
        String row = c.moveToFirst() ? c.getString(1) + " " + c.getInt(4) + " " + c.getLong(3) : "";
        c.close();
        return row;
    }

    @Test
    public void outgoingCallRingsConnectsAndIsLoggedAndAnUnknownUserFails() throws Exception {
        start();
        CallFrameGUIActivity screen = dial("4930123456");
        assertEquals(app.getString(R.string.calling), text(screen, R.id.statustview));
        // The status moves from calling to ringing, and then the link quality turns good.
        await(() -> text(screen, R.id.statustview).equals(app.getString(R.string.ringing)));
        await(() -> text(screen, R.id.link_quality).equals(app.getString(R.string.quality_good)));
        // By then the call has run for four to nine seconds.
        assertTrue(text(screen, R.id.timertview).matches("0:0[4-9]"));
        click(screen, R.id.endcall_button);
        await(screen::isFinishing);
        // Logged as type 0 with a duration of 4000 to 9999, matching the timer in milliseconds.
        assertTrue(lastCall().matches("4930123456 0 [4-9]\\d{3}"));

        CallFrameGUIActivity failed = dial("123");
        // 123 is not an account, so the call fails and the screen closes after a second.
        await(() -> text(failed, R.id.statustview).equals(app.getString(R.string.call_failed)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(failed.isFinishing());
    }

    @Test
    public void aboutShowsTheOperatorsInfoAndACallItsRate() throws Exception {
        // Operator info and two rates whose prefixes both match the number dialled.
        sw.operators.get("77").info = "Calls from 0.02 a minute";
        sw.rates.put("49", new BigDecimal("0.02"));
        sw.rates.put("4930", new BigDecimal("0.04"));
        start();
        CallFrameGUIActivity screen = dial("4930123456");
        // 4930 is the longer match, so 0.04 applies, and the 5.00 balance at 0.04 gives 125.
        String rate = app.getString(R.string.rate_duration, "0.04", "125");
        await(() -> text(gui, R.id.rate).equals(rate));
        click(screen, R.id.endcall_button);
        // The rate screen and the about screen show these same texts.
        assertEquals(rate, text(Robolectric.buildActivity(RateActivity.class).setup().get(), R.id.info));
        assertEquals("Calls from 0.02 a minute", text(Robolectric.buildActivity(AboutActivity.class).setup().get(), R.id.info));
        gui.numberView.setText("4");
        // 4 matches no rate prefix, so the rate text clears.
        assertEquals("", text(gui, R.id.rate));
    }

    /** The second client 1002 sends a request (none if method is null) and waits for the reply status. */
    SipMessage peer(String method, String callId, int status) throws Exception {
        // REGISTER is addressed to 1002 itself and every other request to 1001; the From, Password
        // and Expires headers are the same for all.
        if (method != null) {
            byte[] data = SipMessage.request(method, method.equals("REGISTER") ? "1002" : "1001").set("Call-ID", callId)
                    .set("CSeq", "1 " + method).set("From", "1002").set("Call-Type", 0).set("Password", "pass")
                    .set("Expires", 3600).encode();
            // Requests go to the provisioning address, where the switch receives them.
            peer.send(new DatagramPacket(data, data.length, new InetSocketAddress(app.getString(R.string.provisioning_host),
                    app.getResources().getInteger(R.integer.provisioning_port))));
        }
        while (true) {
            DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
            peer.receive(packet);
            SipMessage reply = SipMessage.parse(packet.getData(), packet.getLength());
            // Replies with another status or Call-ID are skipped; with the five-second socket
            // timeout, a reply that never comes makes receive throw and the test fail.
            if (reply.status == status && reply.get("Call-ID").equals(callId)) {
                return reply;
            }
        }
    }

    @Test
    public void incomingCallsAreAcceptedDeclinedAndMissed() throws Exception {
        start();
        peer = new DatagramSocket();
        peer.setSoTimeout(5000);
        // 1002 registers before it calls 1001.
        peer("REGISTER", "r", 200);
        peer("INVITE", "a", 180);
        CallFrameGUIActivity screen = screen();
        assertEquals(app.getString(R.string.incoming_call), text(screen, R.id.statustview));
        click(screen, R.id.accept_button);
        // Accepting answers call a with a 200 that carries a Media header.
        assertTrue(peer(null, "a", 200).get("Media").length() > 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.endcall_button_space).getVisibility());
        peer("BYE", "a", 200);
        await(screen::isFinishing);
        // Logged from 1002 as type 1.
        assertTrue(lastCall().startsWith("1002 1 "));

        peer("INVITE", "b", 180);
        click(screen(), R.id.decline_button);
        // Declining answers call b with 603.
        peer(null, "b", 603);

        peer("INVITE", "c", 180);
        CallFrameGUIActivity missed = screen();
        // A CANCEL before answering closes the screen and logs a missed call of type 2 with no
        // duration.
        peer("CANCEL", "c", 200);
        await(missed::isFinishing);
        assertEquals("1002 2 0", lastCall());
    }

    @Test
    public void inCallControlsReachTheAudioTheSwitchAndTheScreen() throws Exception {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // A proximity sensor and a connected Bluetooth headset exist before the service starts, so
        // the call screen can use them.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(adapter.getRemoteDevice("00:11:22:33:44:55"));
        headset.startVoiceRecognition(adapter.getRemoteDevice("00:11:22:33:44:55"));
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        start();
        CallFrameGUIActivity screen = dial("4930123456");
        // The controls are pressed only once the call state reaches 3.
        await(() -> SIPProvider.getInstance().getCallState() == 3);
        click(screen, R.id.mute_button);
        click(screen, R.id.speaker_button);
        click(screen, R.id.bluetooth_button);
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Each toggle reaches AudioManager.
        assertTrue(audio.isMicrophoneMute() && audio.isSpeakerphoneOn() && audio.isBluetoothScoOn());

        ((SeekBar) screen.findViewById(R.id.in_control)).setProgress(2);
        // Progress 2 is the third step, so the third label turns green.
        assertEquals(Color.GREEN, ((TextView) screen.findViewById(R.id.in_control_3)).getCurrentTextColor());

        View keypad = (View) screen.findViewById(R.id.enternumber).getParent();
        // The keypad is the parent of the digits field and stays hidden until the handle is
        // tapped.
        assertEquals(View.GONE, keypad.getVisibility());
        click(screen, R.id.handle);
        assertEquals(View.VISIBLE, keypad.getVisibility());
        click(screen, R.id.cp_five);
        click(screen, R.id.cp_hash);
        assertEquals("5#", text(screen, R.id.enternumber));
        // Each key plays one tone, and the switch receives the digits in order.
        assertEquals(2, ShadowToneGenerator.getPlayedTones().size());
        await(() -> sw.calls.values().iterator().next().digits.toString().equals("5#"));

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY), new float[] {0}).build());
        // A proximity reading of 0 hides the quality bar's container.
        assertEquals(View.INVISIBLE, ((View) screen.findViewById(R.id.quality_bar).getParent()).getVisibility());
        click(screen, R.id.endcall_button);
        await(screen::isFinishing);

        // With Bluetooth unsupported, the Bluetooth button stays unchecked when tapped.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        CallFrameGUIActivity bare = dial("4930123456");
        click(bare, R.id.bluetooth_button);
        assertFalse(((CompoundButton) bare.findViewById(R.id.bluetooth_button)).isChecked());
        click(bare, R.id.endcall_button);
        await(bare::isFinishing);
    }

    @Test
    public void callThroughGoesToThePhonesDialerAndIsLoggedFromThePhonesCallLog() throws Exception {
        // The phone's call log is served by a provider registered under the authority call_log.
        Robolectric.setupContentProvider(CallLogProviderStandIn.class, "call_log");
        sw.operators.get("77").callThrough = true;
        // Operator 77 allows call-through, and both the Wi-Fi and the mobile settings choose it.
        app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putInt("wifion", R.id.wifi_on_call_through)
                .putInt("gon", R.id.g_on_call_through).commit();
        start();
        gui.numberView.setText("0049 30 123");
        click(gui, R.id.call);
        // Lets the delayed work posted by the call button run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent dialled = started();
        assertEquals(Intent.ACTION_CALL, dialled.getAction());
        // The access number, a pause comma, then the digits of '0049 30 123' with the spaces
        // removed and the leading 00 dropped.
        assertEquals("tel:5550100,4930123", dialled.getDataString());
        // The number field is cleared.
        assertEquals("", text(gui, R.id.number));

        // The outgoing-call broadcast comes first; then the phone logs the call to the access
        // number with a duration of 42.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        ContentValues row = new ContentValues();
        row.put(Calls.NUMBER, "5550100,4930123");
        row.put(Calls.DATE, System.currentTimeMillis());
        row.put(Calls.DURATION, 42);
        row.put(Calls.TYPE, Calls.OUTGOING_TYPE);
        app.getContentResolver().insert(Calls.CONTENT_URI, row);
        // The app's log keeps the number as typed, with type 3 and the phone's duration of 42.
        await(() -> lastCall().equals("0049 30 123 3 42"));
    }
}
