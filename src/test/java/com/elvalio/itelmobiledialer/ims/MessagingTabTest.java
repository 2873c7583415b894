/*
 * Drives the messaging tab of RootActivity under Robolectric against a seeded message database and
 * checks the history list, deleting conversations, creating a group, and the status page with its
 * note and profile picture. Before each test, openTab resets the CallLogManager and
 * LocalBroadcastManager singletons, inserts one-to-one and group messages, and opens tab 3. The
 * list fills asynchronously, so tests wait for rows with await, and idle advances the main looper
 * to run posted work. PresenceTest reuses the static helpers idle and texts.
 */
package com.elvalio.itelmobiledialer.ims;

import static com.elvalio.itelmobiledialer.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.ContactsProviderStandIn;
import com.elvalio.itelmobiledialer.Host;
import com.elvalio.itelmobiledialer.database.CallLogManager;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.future_technologies.future.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MessagingTabTest {
    /**
     * The messaging tab activity under test, set again by openTab before every test.
     */
    IMSFragmentActivity ims;

    @Before
    public void openTab() {
        // Clearing both singletons makes each test build a fresh database and broadcast manager,
        // so rows and receivers from an earlier test cannot leak in.
        ReflectionHelpers.setStaticField(CallLogManager.class, "instance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        CallLogManager db = CallLogManager.getInstance(RuntimeEnvironment.getApplication());
        // Seeds two conversations. Number 111 has an older read message and a newer unread one at
        // date 2000. Number 333 has a single file message with deliverystatus 404, which its row
        // later shows as a failed send.
        db.getWritableDatabase().execSQL("INSERT INTO messages (number, messagecontent, messagetype, date, readstatus, deliverystatus) VALUES"
                + " ('111', 'old', 1, 1000, 1, 200), ('111', 'see you :)', 1, 2000, 0, 200), ('333', '[file]:/sdcard/a.jpg', 0, 1500, 1, 404)");
        // Group g1 gets two unread messages from 222 and a read messagetype 2 message at 3200, the
        // newest date of all, so that text becomes the row's preview and the unread count is 2.
        db.getWritableDatabase().execSQL("INSERT INTO groupmessages (groupid, number, messagecontent, messagetype, date, readstatus) VALUES"
                + " ('g1', '222', 'hello all', 1, 3000, 0), ('g1', '222', 'again', 1, 3100, 0), ('g1', '', 'Group has been created', 2, 3200, 1)");
        // The member list "111;222" is what the group row shows as "2 Participants".
        db.insertGroup("g1", "Team", "111;222", 1);
        // The contacts provider is registered before the activity starts so that number lookups
        // succeed; 111 has no contact and so shows as "Unknown".
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, "com.android.contacts");
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        // Switching the tab host to index 3 makes getCurrentActivity return the
        // IMSFragmentActivity.
        root.getTabHost().setCurrentTab(3);
        ims = (IMSFragmentActivity) root.getCurrentActivity();
    }

    /**
     * Requires both the adapter count and the laid-out child count to equal count; otherwise
     * getChildAt could return null or rows from before the reload. The h1000dp qualifier gives
     * enough height for every row to be laid out.
     */
    ListView waitForRows(int count) throws InterruptedException {
        await(() -> {
            ListView list = (ListView) ims.findViewById(R.id.ims_history);
            return list != null && list.getCount() == count && list.getChildCount() == count;
        });
        return (ListView) ims.findViewById(R.id.ims_history);
    }

    /**
     * Advances the main looper clock by ms, running every post that falls due in that span; 0 runs
     * only what is already queued.
     */
    static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Flattens the view tree's texts through Host.texts into a list string such as "[111, Unknown,
     * ...]" that the tests match against.
     */
    static String texts(View v) {
        List<String> out = new ArrayList<String>();
        Host.texts(v, out);
        return out.toString();
    }

    @Test
    public void historyShowsEachConversationAndOpensItsChat() throws Exception {
        // Rows are ordered by newest message: the group at 3200, then 111 at 2000, then 333 at
        // 1500. Date 3200 ms after the epoch prints as "01, Jan 1970", and the last value in each
        // row is the unread count (2 and 1). ".*" skips the time text.
        ListView list = waitForRows(3);
        assertTrue(texts(list.getChildAt(0)).matches("\\[01, Jan 1970, Team, 2 Participants, Group has been created, .*, 2\\]"));
        assertTrue(texts(list.getChildAt(1)).matches("\\[111, Unknown, see you :\\), .*, 1\\]"));
        assertTrue(texts(list.getChildAt(2)).contains("Sending the file failed"));

        // Clicking a group row's content starts SendMessageActivity with a groupid extra, while a
        // one-to-one row passes a number extra instead.
        list.getChildAt(0).findViewById(R.id.pcl_content).performClick();
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SendMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("g1", chat.getStringExtra("groupid"));
        list.getChildAt(1).findViewById(R.id.pcl_content).performClick();
        assertEquals("111", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("number"));

        ((EditText) ims.findViewById(R.id.searchText)).setText("Tea");
        waitForRows(1);
    }

    @Test
    public void deleteRemovesCheckedConversationsThenAll() throws Exception {
        ListView list = waitForRows(3);
        // Entering delete mode shows the item_select checkboxes on every row.
        ims.findViewById(R.id.delete_ims_log).performClick();
        ((CheckBox) list.getChildAt(1).findViewById(R.id.item_select)).setChecked(true);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.item_select)).setChecked(true);
        // Rebinds position 2 into row 0's view, as the adapter does on scroll. Because 333 still
        // survives the delete, the checked state must follow the position, not the recycled view.
        list.getAdapter().getView(2, list.getChildAt(0), list);
        ims.findViewById(R.id.take_action).performClick();
        // The group and 111 were checked, so only 333 remains.
        list = waitForRows(1);
        assertTrue(texts(list.getChildAt(0)).contains("333"));

        ims.findViewById(R.id.delete_ims_log).performClick();
        ims.findViewById(R.id.edit_option_select_all).performClick();
        // Select-all updates the rows through posted work, so the looper is idled before the
        // checkbox is read.
        idle(100);
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.item_select)).isChecked());
        ims.findViewById(R.id.take_action).performClick();
        waitForRows(0);
    }

    @Test
    public void newGroupOpensGroupChatWithPickedPeople() throws Exception {
        waitForRows(3);
        // The presence rows are inserted after the list has loaded: 111 gets state 2 with the note
        // "at work", which the picker row shows.
        CallLogManager.getInstance(ims).getWritableDatabase().execSQL("INSERT INTO presence (number, presencestate, presencenote) VALUES ('111', 2, 'at work'), ('222', 1, '')");
        ims.findViewById(R.id.create_group_button).performClick();
        // Robolectric does not launch the started picker, so the test builds
        // IMSPeopleSelectionActivity itself from the recorded intent.
        ShadowActivity.IntentForResult pick = shadowOf(ims).getNextStartedActivityForResult();
        IMSPeopleSelectionActivity people = Robolectric.buildActivity(IMSPeopleSelectionActivity.class, pick.intent).setup().get();
        ListView rows = (ListView) people.findViewById(R.id.people_list);
        assertEquals("[111, at work, 1]", texts(rows.getChildAt(0)));
        rows.getChildAt(0).performClick();
        // Rebinding position 1 into row 0's view before picking row 1 checks that the selection
        // survives recycling; both numbers still come back in order as [111, 222].
        rows.getAdapter().getView(1, rows.getChildAt(0), rows);
        rows.getChildAt(1).performClick();
        ((EditText) people.findViewById(R.id.group_name)).setText("Friends");
        people.findViewById(R.id.done).performClick();

        // Feeds the picker's result back to ims, which reacts by starting the chat with
        // selectednumbers, groupname and create_group.
        shadowOf(ims).receiveResult(pick.intent, shadowOf(people).getResultCode(), shadowOf(people).getResultIntent());
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("[111, 222]", Arrays.toString(chat.getStringArrayExtra("selectednumbers")));
        assertEquals("Friends", chat.getStringExtra("groupname"));
        assertTrue(chat.getBooleanExtra("create_group", false));
    }

    /**
     * right_tab switches to the status page; the 500 ms idle lets the page switch finish before
     * views are clicked.
     */
    void openStatusPage() {
        ims.findViewById(R.id.right_tab).performClick();
        idle(500);
    }

    @Test
    public void statusChoiceAndNoteAreStoredAndPosted() {
        // The status page reports changes on the dialerguiintent action, so the test collects
        // those broadcasts here.
        final List<Intent> posted = new ArrayList<Intent>();
        LocalBroadcastManager.getInstance(ims).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                posted.add(intent);
            }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        openStatusPage();
        // Choosing busy and then confirming a note yields two broadcasts, the second carrying
        // changestatus, and stores both values in the MobileDialer preferences.
        ims.findViewById(R.id.ims_status_busy_chek).performClick();
        ims.findViewById(R.id.ims_status_layout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("In a meeting :)");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        SharedPreferences prefs = ims.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        assertEquals("busy", prefs.getString("presence_status", ""));
        assertEquals("In a meeting :)", prefs.getString("presence_note", ""));
        assertTrue(posted.size() == 2 && posted.get(1).hasExtra("changestatus"));
        // The ":)" in the saved note is shown as a single ImageSpan.
        Spanned note = (Spanned) ((TextView) ims.findViewById(R.id.ims_status_textview)).getText();
        assertEquals(1, note.getSpans(0, note.length(), ImageSpan.class).length);
    }

    @Test
    public void pickerOffersImagesAndUploadedPictureShows() throws Exception {
        SIPProvider.getInstance().profilePictureBaseUrl = "pictures/";
        openStatusPage();
        SIPProvider.getInstance().profilePictureBaseUrl = "";
        ims.findViewById(R.id.upload_image).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(ims).getNextStartedActivityForResult();
        assertEquals("image/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        ImageView owner = (ImageView) ims.findViewById(R.id.ownerImage);
        Drawable placeholder = owner.getDrawable();
        // A null number selects the owner's own cache file. After an 8x8 PNG is written there, the
        // uploadComplete broadcast makes the tab reload the owner image, so the drawable is no
        // longer the same object as before.
        FileOutputStream out = new FileOutputStream(ProfilePictureHelper.getCacheFile(ims, null));
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        LocalBroadcastManager.getInstance(ims).sendBroadcast(new Intent("uploadComplete"));
        idle(0);
        assertNotSame(placeholder, owner.getDrawable());
    }
}
