/*
 * Tests the chat screen SendMessageActivity end to end. The dialer service runs as user 1001
 * against a Switch started in setUp, while a UDP socket in the test acts as user 2002. request
 * builds the peer's SIP requests, peerSend puts them on the wire, and next reads until a message
 * of the wanted method arrives, answering every request 200 on the way. Tests open the activity
 * with an intent, act on its views, then wait for the peer to see the result and for list rows to
 * show it. The tall-screen qualifier gives the list room to lay out the five rows the group test
 * reads.
 */
package com.elvalio.itelmobiledialer.ims;

import static com.elvalio.itelmobiledialer.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.elvalio.itelmobiledialer.ims.MessagingTabTest.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.ContactsProviderStandIn;
import com.elvalio.itelmobiledialer.Host;
import com.elvalio.itelmobiledialer.afilechooser.FileChooserActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** The app is 1001; the test's socket is the other user, 2002. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ChatTest {
    final Application app = RuntimeEnvironment.getApplication();
    Switch sw;
    ServiceController<DialerService> service;
    DatagramSocket peer;
    SendMessageActivity chat;

    @Before
    public void setUp() throws Exception {
        // Clears cached singletons, so this test's service and broadcasts start with nothing left
        // over from an earlier test.
        ReflectionHelpers.setStaticField(CallLogManager.class, "instance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        sw = Switch.start();
        sw.addOperator("77", "T").fileTransfer = true;
        sw.addAccount("1001", "pw", "0");
        sw.addAccount("2002", "pw", "0");
        app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("op_code", "77").putString("username", "1001")
                .putString("password", "pw").commit();
        // The service is started only after the preferences are committed. setUp then waits for
        // registration, so every test begins with 1001 registered.
        service = Robolectric.buildService(DialerService.class).create().startCommand(0, 1);
        await(() -> SIPProvider.registered);
        peer = new DatagramSocket();
        // A receive that gets nothing for 5 seconds throws, so a message that never comes fails
        // the test instead of hanging it.
        peer.setSoTimeout(5000);
    }

    @After
    public void tearDown() throws Exception {
        service.destroy();
        sw.stop();
        peer.close();
    }

    SipMessage request(String method, String target, String body) {
        // Each request gets a fresh Call-ID. Its CSeq names the method, which is what next matches
        // replies on.
        SipMessage m = SipMessage.request(method, target).set("Call-ID", UUID.randomUUID()).set("CSeq", "1 " + method).set("From", "2002");
        m.body = body;
        return m;
    }

    void peerSend(SipMessage m) throws Exception {
        byte[] data = m.encode();
        // The datagram goes to the host and port named in the app's resources.
        peer.send(new DatagramPacket(data, data.length, new InetSocketAddress(app.getString(R.string.provisioning_host),
                app.getResources().getInteger(R.integer.provisioning_port))));
    }

    /** The peer's next request or reply of the method; it answers each request 200. */
    SipMessage next(String method) throws Exception {
        idle(0);
        while (true) {
            // A 65536-byte buffer holds any UDP datagram whole.
            DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
            peer.receive(packet);
            SipMessage m = SipMessage.parse(packet.getData(), packet.getLength());
            if (m.isRequest()) {
                // Every request is answered before the method check, so messages the loop skips
                // still get their 200.
                peerSend(m.reply(200, "OK"));
            }
            // Requests match on their own method and replies on their CSeq method. For example,
            // the reply to peerRegister's REGISTER carries CSeq "1 REGISTER".
            if (method.equals(m.isRequest() ? m.method : m.cseqMethod())) {
                return m;
            }
        }
    }

    void peerRegister() throws Exception {
        // Registers 2002 with its password for 3600 seconds and waits for the reply.
        // failedMessageIsSentAgainOnRegistration calls this late on purpose, so its first send is
        // not delivered.
        peerSend(request("REGISTER", "2002", "").set("Password", "pw").set("Expires", 3600));
        next("REGISTER");
    }

    ActivityController<SendMessageActivity> open(Intent intent) {
        ActivityController<SendMessageActivity> c = Robolectric.buildActivity(SendMessageActivity.class, intent).setup();
        chat = c.get();
        return c;
    }

    String row(int i) {
        List<String> out = new ArrayList<String>();
        // A row that does not exist yet gives "[]", so awaitRow can keep polling without an
        // exception.
        if (chat.messageList.getChildCount() > i) {
            Host.texts(chat.messageList.getChildAt(i), out);
        }
        return out.toString();
    }

    void awaitRow(int i, String... parts) throws Exception {
        // Each poll rebuilds row i's text once, and every part must be a substring of that
        // snapshot.
        await(() -> Arrays.stream(parts).allMatch(row(i)::contains));
    }

    void send(String text) {
        chat.messageInput.setText(text);
        chat.sendButton.performClick();
    }

    void click(int id) {
        chat.findViewById(id).performClick();
        idle(0);
    }

    String pick(int id, String number) throws Exception {
        click(id);
        // Answers the number picker that the click started with a one-number selectednumbers list.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selectednumbers", new ArrayList<String>(Arrays.asList(number))));
        // Returns the Action header of the GROUP request the change sends to member 2002.
        return next("GROUP").get("Action");
    }

    /** The media store's scan: it gives a camera app the output file's own address. */
    public static class MediaScan extends ContentProvider {
        /**
         * Turns the path argument into a file Uri under EXTRA_STREAM. The other operations do
         * nothing.
         */
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A camera app that takes the action. */
    static void addCamera(String action) {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = camera.activityInfo.name = "camera";
        // Gives the package manager an activity that resolves the capture action. It also
        // registers MediaScan under the media store authority.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(action), camera);
        Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
    }

    @Test
    public void textGoesBothWaysWithDeliveryNotificationAndUnregisteredWarning() throws Exception {
        peerRegister();
        // A startims command for 2002 starts the chat. The test then builds SendMessageActivity
        // from the intent that was started.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("startims", "2002"));
        idle(0);
        ActivityController<SendMessageActivity> c = open(shadowOf(app).getNextStartedActivity());
        send("hello");
        SipMessage m = next("MESSAGE");
        // The text reaches 2002 with From set to 1001, and the row then shows it as delivered.
        assertEquals("1001 hello", m.get("From") + " " + m.body);
        awaitRow(0, "hello", "Delivered");

        peerSend(request("MESSAGE", "1001", "hi back"));
        awaitRow(1, "hi back");
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // While the chat is paused, an incoming message becomes a notification carrying its text
        // instead.
        c.pause();
        peerSend(request("MESSAGE", "1001", "still there?"));
        await(() -> shadowOf(notifications).size() == 1);
        assertEquals("still there?", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString());

        c.resume();
        // With the flag false, sending shows a toast, and the text stays in the input.
        SIPProvider.registered = false;
        send("later");
        assertEquals("The dialer is not registered later", ShadowToast.getTextOfLatestToast() + " " + chat.messageInput.getText());
    }

    @Test
    public void optionsCopyForwardAndDelete() throws Exception {
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, "com.android.contacts");
        // Bob's id is used later to answer the forward picker.
        long bob = ContactsProviderStandIn.add(app.getContentResolver(), "Bob", null, "3003");
        open(new Intent().putExtra("number", "2002"));
        peerRegister();
        peerSend(request("MESSAGE", "1001", "copy me"));
        awaitRow(0, "copy me");
        View text = chat.messageList.getChildAt(0).findViewById(R.id.message_text);
        text.performLongClick();
        chat.popupMenu.copyButton.performClick();
        assertEquals("copy me", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());

        text.performLongClick();
        chat.popupMenu.forwardButton.performClick();
        // The forward picker is answered with Bob's contact Uri. The chat then starts a compose
        // screen with Bob's number 3003 and the copied text.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, bob)));
        Intent forward = shadowOf(chat).getNextStartedActivity();
        assertEquals("3003 copy me", forward.getStringExtra("number") + " " + forward.getStringExtra("compose"));

        text.performLongClick();
        chat.popupMenu.deleteButton.performClick();
        await(() -> chat.messageList.getChildCount() == 0);
    }

    @Test
    public void emoticonPadInsertsTheSymbolAndMessagesShowIt() throws Exception {
        open(new Intent().putExtra("number", "2002"));
        click(R.id.button_emoticon);
        // Item 0 of the first pad grid inserts ":)".
        ViewGroup pad = (ViewGroup) ((ViewGroup) chat.findViewById(R.id.emo_pad_container)).getChildAt(0);
        ((GridView) pad.getChildAt(0)).performItemClick(null, 0, 0);
        assertEquals(":)", chat.messageInput.getText().toString());
        chat.sendButton.performClick();
        awaitRow(0, ":)");
        Spanned shown = (Spanned) ((TextView) chat.messageList.getChildAt(0).findViewById(R.id.message_text)).getText();
        // The sent ":)" is drawn as a single ImageSpan over its two characters.
        assertEquals(1, shown.getSpans(0, 2, ImageSpan.class).length);
    }

    @Test
    public void fileGoesThroughTheSwitchAndReceivedFileOpens() throws Exception {
        peerRegister();
        File top = Environment.getExternalStorageDirectory();
        Files.write(new File(top, "note.txt").toPath(), "data".getBytes());
        open(new Intent().putExtra("number", "2002"));
        // Item 3 of the multimedia grid starts the file chooser for a result.
        click(R.id.button_filetransfer);
        ((GridView) chat.findViewById(R.id.multimedia_share_grid_view)).getChildAt(3).findViewById(R.id.sharing_icon).performClick();
        Intent choose = shadowOf(chat).getNextStartedActivityForResult().intent;
        FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, choose).setup().get();
        // The chooser runs as its own activity. The row index is the position of note.txt among
        // the directory's names sorted alphabetically, which the test takes to be the chooser's
        // order.
        shadowOf(chooser.getListView()).performItemClick(Arrays.stream(top.list()).sorted().toList().indexOf("note.txt"));
        shadowOf(chat).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // The sent MESSAGE carries the upload's File-Url. The peer then sends the same URL back as
        // a received file named copy.txt.
        String url = next("MESSAGE").get("File-Url");
        awaitRow(0, "note.txt", "File sent");
        peerSend(request("MESSAGE", "1001", "[file]:/sdcard/copy.txt").set("File-Url", url));
        awaitRow(1, "copy.txt", "File received");
        chat.messageList.getChildAt(1).findViewById(R.id.message_attachment).performClick();
        Intent view = shadowOf(chat).getNextStartedActivity();
        // Opening the received attachment views a local file whose content matches the sent
        // "data".
        assertEquals(Intent.ACTION_VIEW + " data", view.getAction() + " " + Files.readString(new File(view.getData().getPath()).toPath()));

        addCamera(MediaStore.ACTION_IMAGE_CAPTURE);
        addCamera(MediaStore.ACTION_VIDEO_CAPTURE);
        // Option 0 starts an image capture with an EXTRA_OUTPUT file. The test writes bytes there
        // as a camera would and returns OK with no data, and the app then sends a MESSAGE.
        chat.onAttachOptionSelected(0);
        Intent shot = shadowOf(chat).getNextStartedActivityForResult().intent;
        File photo = new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(photo.toPath(), "jpg".getBytes());
        shadowOf(chat).receiveResult(shot, Activity.RESULT_OK, null);
        next("MESSAGE");
        chat.onAttachOptionSelected(1);
        // Cancelling a later video capture leaves the earlier photo file in place.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(photo.exists());
    }

    @Test
    public void groupChangesReachTheSwitchAndTheOtherMember() throws Exception {
        // Account 3003 exists, so it can be added to and removed from the group.
        sw.addAccount("3003", "pw", "0");
        peerRegister();
        open(new Intent().putExtra("selectednumbers", new String[] {"2002"}).putExtra("groupname", "Team").putExtra("create_group", true));
        idle(200);
        SipMessage created = next("GROUP");
        // Members lists the creator first, then the chosen member, joined by a semicolon.
        assertEquals("create Team 1001;2002", created.get("Action") + " " + created.get("Group-Name") + " " + created.get("Members"));
        await(() -> chat.messageInput.isEnabled());
        // The static SendMessageActivity.groupId set by the chat is used to read the Switch's own
        // record of the group.
        Switch.Group group = sw.groups.get(SendMessageActivity.groupId);

        // Each pick sends one GROUP action, and the Switch's member list changes to match: 3003 is
        // added, then removed.
        assertEquals("add [1001, 2002, 3003]", pick(R.id.textViewAddPeople, "3003") + " " + group.members);
        assertEquals("remove [1001, 2002]", pick(R.id.textViewRemovePeople, "3003") + " " + group.members);
        click(R.id.textViewChangeGroupName);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Crew");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("rename Crew", next("GROUP").get("Action") + " " + group.name);

        // A message addressed to the group lands at row 4, after the notices for create, add,
        // remove and rename.
        peerSend(request("MESSAGE", group.id, "hi all").set("Group-Id", group.id));
        awaitRow(4, "2002", "hi all");
        assertTrue(row(0).contains("Group has been created") && row(3).contains("You have changed the group name"));
        // 3003 is added straight on the Switch, so the count of 3 shown in the info dialog comes
        // from the Switch, not from the chat.
        group.members.add("3003");
        click(R.id.contact_info_bar);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        await(() -> ((TextView) chat.findViewById(R.id.number)).getText().toString().equals("3 participants"));

        // Leaving sends a leave action, 1001 drops out of the Switch's list, and the sending
        // layout is hidden.
        click(R.id.textViewLeaveChat);
        assertEquals("leave [2002, 3003]", next("GROUP").get("Action") + " " + group.members);
        await(() -> chat.findViewById(R.id.message_sending_layout).getVisibility() == View.GONE);
    }

    @Test
    public void failedMessageIsSentAgainOnRegistration() throws Exception {
        // 2002 is not registered yet, so this first send fails and its row shows "Not delivered".
        open(new Intent().putExtra("number", "2002"));
        send("are you there");
        awaitRow(0, "Not delivered");
        peerRegister();
        // Once the peer is registered, a register command makes the app send the failed message
        // again, and its row turns to "Delivered".
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("register", ""));
        assertEquals("are you there", next("MESSAGE").body);
        awaitRow(0, "Delivered");
    }
}
