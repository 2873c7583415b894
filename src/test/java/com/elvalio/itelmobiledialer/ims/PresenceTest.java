/*
 * Runs the messaging tab against a live Switch over UDP. Setup provisions operator 77 with
 * accounts 1001 and 2002, stores 1001's credentials, starts DialerService and waits until the
 * switch records 1001 as available. A second DatagramSocket acts as 2002: other sends SIP requests
 * to the provisioning host and port, and nextRequest reads the requests the switch sends back. The
 * tests check that presence flows both ways, that the client uploads its own picture, and that it
 * fetches a contact's picture after another account's HTTP PUT.
 */
package com.elvalio.itelmobiledialer.ims;

import static com.elvalio.itelmobiledialer.Await.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.database.CallLogManager;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PresenceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Socket that plays account 2002; the 5 s timeout makes nextRequest fail instead of blocking
     * forever when the switch sends nothing.
     */
    private DatagramSocket other;
    private Switch sw;
    private ServiceController<DialerService> service;
    private IMSFragmentActivity ims;

    @Before
    public void registerWithAContact() throws Exception {
        // Fresh database and broadcast manager singletons for each test.
        ReflectionHelpers.setStaticField(CallLogManager.class, "instance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        sw = Switch.start();
        other = new DatagramSocket();
        other.setSoTimeout(5000);
        sw.addOperator("77", "Test Telecom");
        sw.addAccount("1001", "secret", "5.00");
        sw.addAccount("2002", "other", "0.00");
        // commit writes the credentials synchronously, so the service reads them when it is
        // created.
        app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("op_code", "77")
                .putString("username", "1001").putString("password", "secret").commit();
        // Makes 2002 a contact of 1001; it later appears as the only row in the people picker.
        CallLogManager.getInstance(app).addContact("2002");
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        // RootActivity's setup only records the start of the service; the test takes that intent
        // and runs create and startCommand itself.
        service = Robolectric.buildService(DialerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        root.getTabHost().setCurrentTab(3);
        ims = (IMSFragmentActivity) root.getCurrentActivity();
        MessagingTabTest.idle(500);
        // The switch marks 1001 "available" only once registration and the first status publish
        // have both reached it.
        await(() -> sw.accounts.get("1001").presence.equals("available"));
    }

    @After
    public void stop() throws Exception {
        // The service is destroyed before the switch stops.
        service.destroy();
        sw.stop();
        other.close();
    }

    /** The other user, 2002, sends a request to the switch. */
    void other(SipMessage request) throws Exception {
        // Each request gets a fresh Call-ID and a CSeq built from its method, such as "1 PUBLISH",
        // and authenticates as 2002 with the Password header.
        byte[] data = request.set("Call-ID", UUID.randomUUID()).set("CSeq", "1 " + request.method).set("Password", "other").encode();
        other.send(new DatagramPacket(data, data.length, InetAddress.getByName(app.getString(R.string.provisioning_host)),
                app.getResources().getInteger(R.integer.provisioning_port)));
    }

    /** The next request that the switch sends the other user. */
    SipMessage nextRequest() throws Exception {
        SipMessage message;
        // 65536 bytes hold any UDP datagram; the loop skips responses to 2002's own requests until
        // a request arrives.
        DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
        do {
            other.receive(packet);
            message = SipMessage.parse(packet.getData(), packet.getLength());
        } while (!message.isRequest());
        return message;
    }

    @Test
    public void contactsChangeShowsInItsIconAndOwnStatusReachesThem() throws Exception {
        // After registering, 2002 publishes "away" and lists 1001 as a contact; the first request
        // the switch then sends 2002 carries 1001's "available" status.
        other(SipMessage.request("REGISTER", "2002").set("Expires", 3600));
        other(SipMessage.request("PUBLISH", "2002").set("Status", "away").set("Contacts", "1001"));
        assertEquals("available", nextRequest().get("Status"));
        // 2002's away status reaches the local database as presence state 3, which the picker
        // draws with the presence_away icon.
        await(() -> CallLogManager.getInstance(app).getPresenceStatus("2002") == 3);
        ims.findViewById(R.id.create_group_button).performClick();
        Activity people = Robolectric.buildActivity(IMSPeopleSelectionActivity.class,
                shadowOf(ims).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(android.R.drawable.presence_away, shadowOf(((ListView) people.findViewById(R.id.people_list))
                .getChildAt(0).findViewById(R.id.state).getBackground()).getCreatedFromResId());

        ims.findViewById(R.id.right_tab).performClick();
        MessagingTabTest.idle(500);
        // Choosing busy on the status page sends 1001's new status through the switch, which
        // forwards it to 2002 with From 1001.
        ims.findViewById(R.id.ims_status_busy_chek).performClick();
        MessagingTabTest.idle(0);
        SipMessage notify = nextRequest();
        assertEquals("1001 busy", notify.get("From") + " " + notify.get("Status"));
    }

    @Test
    public void ownPictureIsUploadedAndAContactsNewPictureFetched() throws Exception {
        ims.findViewById(R.id.right_tab).performClick();
        MessagingTabTest.idle(500);
        ims.findViewById(R.id.upload_image).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(ims).getNextStartedActivityForResult();
        File picked = new File(app.getCacheDir(), "picked.jpg");
        // Three known bytes are written to a cached file and returned as the chooser's result. The
        // test then waits both for the switch to hold the upload and for the client to write its
        // own cache file.
        Files.write(picked.toPath(), new byte[] {1, 2, 3});
        shadowOf(ims).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        await(() -> sw.accounts.get("1001").picture != null && ProfilePictureHelper.getCacheFile(app, null).exists());
        assertArrayEquals(new byte[] {1, 2, 3}, sw.accounts.get("1001").picture);
        // ChatTest.addCamera makes a capture activity available, so the chooser offers a camera
        // intent as its first initial intent.
        ChatTest.addCamera(MediaStore.ACTION_IMAGE_CAPTURE);
        ims.findViewById(R.id.upload_image).performClick();
        chooser = shadowOf(ims).getNextStartedActivityForResult();
        Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Files.write(new File(((Uri) camera.getParcelableExtra("output")).getPath()).toPath(), new byte[] {6});
        // The camera's output file holds one byte, and the empty result intent makes the client
        // read the picture from that path; the upload of length 1 proves it.
        shadowOf(ims).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        await(() -> sw.accounts.get("1001").picture.length == 1);

        // 2002 PUTs a two-byte picture with basic auth "2002:other"; the client must then fetch it
        // into 2002's cache file, whose length becomes 2.
        HttpURLConnection put = (HttpURLConnection) new URL(sw.pictureUrl + "2002").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("2002:other".getBytes()));
        put.getOutputStream().write(new byte[] {4, 5});
        assertEquals(200, put.getResponseCode());
        File contactPicture = ProfilePictureHelper.getCacheFile(app, "2002");
        await(() -> contactPicture.length() == 2);
    }
}
