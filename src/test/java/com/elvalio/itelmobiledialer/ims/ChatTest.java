package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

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
        ReflectionHelpers.setStaticField(CallLogManager.class, "instance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        sw = Switch.start();
        sw.addOperator("77", "T").fileTransfer = true;
        sw.addAccount("1001", "pw", "0");
        sw.addAccount("2002", "pw", "0");
        app.getSharedPreferences("MobileDialer", 0).edit().putString("op_code", "77").putString("username", "1001")
                .putString("password", "pw").commit();
        service = Robolectric.buildService(DialerService.class).create().startCommand(0, 1);
        await(() -> SIPProvider.registered);
        peer = new DatagramSocket();
        peer.setSoTimeout(5000);
    }

    @After
    public void tearDown() throws Exception {
        service.destroy();
        sw.stop();
        peer.close();
    }

    static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(50);
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    SipMessage request(String method, String target) {
        return SipMessage.request(method, target).set("Call-ID", UUID.randomUUID()).set("CSeq", "1 " + method).set("From", "2002");
    }

    void peerSend(SipMessage m) throws Exception {
        byte[] data = m.encode();
        peer.send(new DatagramPacket(data, data.length, new InetSocketAddress("127.0.0.1",
                app.getResources().getInteger(R.integer.provisioning_port))));
    }

    /** The peer's next request or reply of the method; it answers each request 200. */
    SipMessage next(String method) throws Exception {
        idle(0);
        while (true) {
            DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
            peer.receive(packet);
            SipMessage m = SipMessage.parse(packet.getData(), packet.getLength());
            if (m.isRequest()) {
                peerSend(m.reply(200, "OK"));
            }
            if (method.equals(m.isRequest() ? m.method : m.cseqMethod())) {
                return m;
            }
        }
    }

    void peerRegister() throws Exception {
        peerSend(request("REGISTER", "2002").set("Password", "pw").set("Expires", 3600));
        next("REGISTER");
    }

    ActivityController<SendMessageActivity> open(Intent intent) {
        ActivityController<SendMessageActivity> c = Robolectric.buildActivity(SendMessageActivity.class, intent).setup();
        chat = c.get();
        return c;
    }

    SipMessage message(String target, String body) {
        SipMessage m = request("MESSAGE", target);
        m.body = body;
        return m;
    }

    String row(int i) {
        List<String> out = new ArrayList<String>();
        if (chat.messageList.getChildCount() > i) {
            Host.texts(chat.messageList.getChildAt(i), out);
        }
        return out.toString();
    }

    void awaitRow(int i, String... parts) throws Exception {
        await(() -> Arrays.stream(parts).allMatch(row(i)::contains));
    }

    void send(String text) {
        chat.messageInput.setText(text);
        chat.sendButton.performClick();
    }

    @Test
    public void textGoesBothWaysWithDeliveryNotificationAndUnregisteredWarning() throws Exception {
        peerRegister();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("startims", "2002"));
        idle(0);
        ActivityController<SendMessageActivity> c = open(shadowOf(app).getNextStartedActivity());
        send("hello");
        SipMessage m = next("MESSAGE");
        assertEquals("1001 hello", m.get("From") + " " + m.body);
        awaitRow(0, "hello", "Delivered");

        peerSend(message("1001", "hi back"));
        awaitRow(1, "hi back");
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals(0, shadowOf(notifications).size());
        c.pause();
        peerSend(message("1001", "still there?"));
        await(() -> shadowOf(notifications).size() == 1);
        assertEquals("still there?", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString());

        c.resume();
        SIPProvider.registered = false;
        send("later");
        assertEquals("The dialer is not registered", ShadowToast.getTextOfLatestToast());
        assertEquals("later", chat.messageInput.getText().toString());
    }

    @Test
    public void optionsCopyForwardAndDelete() throws Exception {
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, "com.android.contacts");
        long bob = ContactsProviderStandIn.add(app.getContentResolver(), "Bob", null, "3003");
        open(new Intent().putExtra("number", "2002"));
        peerRegister();
        peerSend(message("1001", "copy me"));
        awaitRow(0, "copy me");
        View text = chat.messageList.getChildAt(0).findViewById(R.id.message_text);
        text.performLongClick();
        chat.popupMenu.copyButton.performClick();
        assertEquals("copy me", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());

        text.performLongClick();
        chat.popupMenu.forwardButton.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(chat).receiveResult(pick.intent, -1, new Intent().setData(
                android.content.ContentUris.withAppendedId(android.provider.ContactsContract.Contacts.CONTENT_URI, bob)));
        Intent forward = shadowOf(chat).getNextStartedActivity();
        assertEquals("3003 copy me", forward.getStringExtra("number") + " " + forward.getStringExtra("compose"));

        text.performLongClick();
        chat.popupMenu.deleteButton.performClick();
        await(() -> chat.messageList.getChildCount() == 0);
    }

    @Test
    public void emoticonPadInsertsTheSymbolAndMessagesShowIt() throws Exception {
        open(new Intent().putExtra("number", "2002"));
        chat.findViewById(R.id.button_emoticon).performClick();
        idle(0);
        GridView pad = (GridView) ((ViewGroup) ((ViewGroup) chat.findViewById(R.id.emo_pad_container)).getChildAt(0)).getChildAt(0);
        pad.performItemClick(null, 0, 0);
        assertEquals(":)", chat.messageInput.getText().toString());
        chat.sendButton.performClick();
        awaitRow(0, ":)");
        Spanned shown = (Spanned) ((TextView) chat.messageList.getChildAt(0).findViewById(R.id.message_text)).getText();
        assertEquals(1, shown.getSpans(0, 2, ImageSpan.class).length);
    }

    @Test
    public void fileGoesThroughTheSwitchAndReceivedFileOpens() throws Exception {
        peerRegister();
        File note = new File(Environment.getExternalStorageDirectory(), "note.txt");
        Files.write(note.toPath(), "data".getBytes());
        open(new Intent().putExtra("number", "2002"));
        chat.findViewById(R.id.button_filetransfer).performClick();
        idle(0);
        GridView options = (GridView) chat.findViewById(R.id.multimedia_share_grid_view);
        options.getChildAt(3).findViewById(R.id.sharing_icon).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(chat).getNextStartedActivityForResult();
        FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, choose.intent).setup().get();
        shadowOf(chooser.getListView()).performItemClick(Arrays.asList(Environment.getExternalStorageDirectory().list()).stream().sorted().toList().indexOf("note.txt"));
        shadowOf(chat).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        SipMessage m = next("MESSAGE");
        assertEquals("data", new String(new URL(m.get("File-Url")).openStream().readAllBytes()));
        awaitRow(0, "note.txt", "File sent");

        HttpURLConnection upload = (HttpURLConnection) new URL(SIPProvider.getInstance().fileUrl + "pic.txt").openConnection();
        upload.setDoOutput(true);
        upload.getOutputStream().write("picture".getBytes());
        peerSend(message("1001", "[file]:/sdcard/pic.txt").set("File-Url", new String(upload.getInputStream().readAllBytes())));
        awaitRow(1, "pic.txt", "File received");
        chat.messageList.getChildAt(1).findViewById(R.id.message_attachment).performClick();
        Intent view = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("picture", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath())));
    }

    @Test
    public void groupChangesReachTheSwitchAndTheOtherMember() throws Exception {
        sw.addAccount("3003", "pw", "0");
        peerRegister();
        ActivityController<SendMessageActivity> c = open(new Intent().putExtra("selectednumbers", new String[] {"2002"})
                .putExtra("groupname", "Team").putExtra("create_group", true));
        idle(200);
        SipMessage created = next("GROUP");
        assertEquals("create Team 1001;2002", created.get("Action") + " " + created.get("Group-Name") + " " + created.get("Members"));
        await(() -> chat.messageInput.isEnabled());
        Switch.Group group = sw.groups.get(SendMessageActivity.groupId);

        chat.findViewById(R.id.textViewAddPeople).performClick();
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, -1,
                new Intent().putStringArrayListExtra("selectednumbers", new ArrayList<String>(Arrays.asList("3003"))));
        assertEquals("add 1001;2002;3003", next("GROUP").get("Action") + " " + String.join(";", group.members));
        chat.findViewById(R.id.textViewRemovePeople).performClick();
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, -1,
                new Intent().putStringArrayListExtra("selectednumbers", new ArrayList<String>(Arrays.asList("3003"))));
        assertEquals("remove 1001;2002", next("GROUP").get("Action") + " " + String.join(";", group.members));

        chat.findViewById(R.id.textViewChangeGroupName).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Crew");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("rename Crew", next("GROUP").get("Action") + " " + group.name);

        peerSend(message(group.id, "hi all").set("Group-Id", group.id));
        awaitRow(4, "2002", "hi all");
        assertTrue(row(0).contains("Group has been created") && row(3).contains("You have changed the group name"));
        group.members.add("3003");
        chat.findViewById(R.id.contact_info_bar).performClick();
        idle(0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        await(() -> ((TextView) chat.findViewById(R.id.number)).getText().toString().equals("3 participants"));

        chat.findViewById(R.id.textViewLeaveChat).performClick();
        assertEquals("leave 2002;3003", next("GROUP").get("Action") + " " + String.join(";", group.members));
        await(() -> chat.findViewById(R.id.message_sending_layout).getVisibility() == View.GONE);
    }

    @Test
    public void failedMessageIsSentAgainOnRegistration() throws Exception {
        open(new Intent().putExtra("number", "2002"));
        send("are you there");
        awaitRow(0, "Not delivered");
        peerRegister();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("register", ""));
        assertEquals("are you there", next("MESSAGE").body);
        awaitRow(0, "Delivered");
    }
}
