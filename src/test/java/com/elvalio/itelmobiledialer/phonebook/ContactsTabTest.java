/*
 * Exercises the contacts tab (tab 2), the contact details screen and the edit screen against a
 * contacts provider registered under com.android.contacts. Setup fills the provider with four
 * contacts: one has a red 8x8 PNG photo, and one has no phone number. NATIVE graphics mode gives
 * bitmaps real pixels, so icons and photos can be compared with sameAs and getPixel. Portrait
 * tests use the separate ShowDetailsActivity, while the "land" tests use the details fragment
 * shown beside the list.
 */
package com.elvalio.itelmobiledialer.phonebook;

import static com.elvalio.itelmobiledialer.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.ContactsProviderStandIn;
import com.elvalio.itelmobiledialer.database.CallLogManager;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.future_technologies.future.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsTabTest {
    private Application app;
    /**
     * Provider id of the contact with the photo; it is used for favourite checks and for the edit
     * intent's contactId.
     */
    private long alice;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Fresh singletons so that receivers and database rows from other tests stay out.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(CallLogManager.class, "instance", null);
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, "com.android.contacts");
        ContentResolver resolver = app.getContentResolver();
        // Dave is added first yet shows last, so the list sorts by name rather than by insertion
        // order, and without regard to case ("alice" comes before "Bob").
        ContactsProviderStandIn.add(resolver, "Dave", null, "555 0104");
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        alice = ContactsProviderStandIn.add(resolver, "alice", png.toByteArray(), "+1 (555) 0101");
        ContactsProviderStandIn.add(resolver, "Bob", null, "555-0102");
        // Carol has no phone number, so the list shows three rows, not four.
        ContactsProviderStandIn.add(resolver, "Carol", null);
    }

    /** The launcher's contacts tab once its list shows its rows. */
    private ContactsActivity openTab() throws InterruptedException {
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        root.getTabHost().setCurrentTab(2);
        ContactsActivity tab = (ContactsActivity) root.getCurrentActivity();
        // Waits until the fragment has created its list view and laid out exactly three rows.
        await(() -> list(tab).listView != null && list(tab).listView.getChildCount() == 3);
        return tab;
    }

    private static ContactsFragment list(ContactsActivity tab) {
        return (ContactsFragment) tab.getSupportFragmentManager().findFragmentById(R.id.contacts_fragment);
    }

    /**
     * Reads the names of the rows that are currently laid out, not of the whole adapter.
     */
    private static List<String> names(ContactsFragment list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.listView.getChildCount(); i++) {
            names.add(((TextView) list.listView.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }

    private static Bitmap bitmap(Drawable drawable) {
        // Throws ClassCastException if the drawable is not a BitmapDrawable.
        return ((BitmapDrawable) drawable).getBitmap();
    }

    @Test
    public void browseSearchAndSideIndex() throws Exception {
        // "5550102" is Bob's "555-0102" without its separator. Setting every presence row to 1
        // gives Bob's row, index 1, the online icon, while row 0 keeps a different one.
        CallLogManager.getInstance(app).addContact("5550102");
        CallLogManager.getInstance(app).getWritableDatabase().execSQL("UPDATE presence SET presencestate = 1");
        ContactsFragment list = list(openTab());
        assertEquals(Arrays.asList("alice", "Bob", "Dave"), names(list));
        Bitmap online = bitmap(app.getDrawable(android.R.drawable.presence_online));
        await(() -> bitmap(((ImageView) list.listView.getChildAt(1).findViewById(R.id.presence)).getDrawable()).sameAs(online));
        assertFalse(bitmap(((ImageView) list.listView.getChildAt(0).findViewById(R.id.presence)).getDrawable()).sameAs(online));
        // Changing Bob's presence to 3 while the tab is open must redraw his icon as away, so the
        // list follows database changes.
        CallLogManager.getInstance(app).updatePresence("5550102", 3, "", "");
        Bitmap away = bitmap(app.getDrawable(android.R.drawable.presence_away));
        await(() -> bitmap(((ImageView) list.listView.getChildAt(1).findViewById(R.id.presence)).getDrawable()).sameAs(away));

        // "bo" leaves only Bob; clearing the text brings all three rows back.
        list.searchText.setText("bo");
        await(() -> names(list).equals(Arrays.asList("Bob")));
        list.searchText.setText("");
        await(() -> list.listView.getChildCount() == 3);

        // A touch five-sixths of the way down the side index selects "D", which scrollText shows
        // and makes visible.
        float y = list.sideIndex.getHeight() * 5 / 6f;
        list.sideIndex.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        ShadowLooper.idleMainLooper();
        assertEquals("D", list.scrollText.getText().toString());
        assertEquals(View.VISIBLE, list.scrollText.getVisibility());
    }

    @Test
    public void detailsSendTheThreeCommands() throws Exception {
        List<Intent> sent = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        // In portrait, tapping row 0 starts the details activity.
        list(openTab()).listView.getChildAt(0).performClick();
        Intent details = shadowOf(app).getNextStartedActivity();

        int[] buttons = { R.id.call_button, R.id.sms_button, R.id.ims_button };
        for (int button : buttons) {
            // A fresh details screen is built from the same intent for each of the three buttons.
            ShowDetailsActivity activity = Robolectric.buildActivity(ShowDetailsActivity.class, details).setup().get();
            assertEquals("alice", ((TextView) activity.findViewById(R.id.display_name)).getText().toString());
            assertEquals(Color.RED, bitmap(((ImageView) activity.findViewById(R.id.contact_image)).getDrawable()).getPixel(0, 0));
            // The number list loads asynchronously; tapping its only row reveals the options
            // layout holding the call, SMS and IMS buttons.
            await(() -> activity.phoneNumberList.getChildCount() == 1);
            activity.phoneNumberList.getChildAt(0).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, activity.optionsLayout.getVisibility());
            activity.findViewById(button).performClick();
            ShadowLooper.idleMainLooper();
        }
        // "+1 (555) 0101" is sent as "15550101", with the plus, spaces and parentheses removed,
        // for all three commands.
        assertEquals("15550101", sent.get(0).getStringExtra("startcall"));
        assertEquals("15550101", sent.get(1).getStringExtra("startsms"));
        assertEquals("15550101", sent.get(2).getStringExtra("startims"));

        ShowDetailsActivity activity = Robolectric.buildActivity(ShowDetailsActivity.class, details).setup().get();
        activity.findViewById(R.id.fav).performClick();
        // Favourites are keyed by the contact id as a string; the star's background switches to
        // btn_star_big_on.
        assertTrue(ContactUtils.isFavourite(app, alice + ""));
        assertTrue(bitmap(activity.findViewById(R.id.fav).getBackground()).sameAs(bitmap(app.getDrawable(android.R.drawable.btn_star_big_on))));
        activity.findViewById(R.id.edit).performClick();
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(EditPhonebookActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(alice, edit.getLongExtra("contactId", -1));
        // Edit starts EditPhonebookActivity with the contact id and finishes the details screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void starTogglesTheFavourite() throws Exception {
        ContactsActivity tab = openTab();
        // In landscape, the details fragment sits in the tab itself; pressing edit before any
        // contact is chosen starts nothing.
        View details = tab.getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment).getView();
        details.findViewById(R.id.edit).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        list(tab).listView.getChildAt(0).performClick();
        details.findViewById(R.id.fav).performClick();
        assertTrue(ContactUtils.isFavourite(app, alice + ""));
        assertTrue(bitmap(details.findViewById(R.id.fav).getBackground()).sameAs(bitmap(app.getDrawable(android.R.drawable.btn_star_big_on))));
        // A second tap on the star removes the favourite again.
        details.findViewById(R.id.fav).performClick();
        assertFalse(ContactUtils.isFavourite(app, alice + ""));
        list(tab).listView.getChildAt(1).performClick();
        // Bob has no photo, so selecting him clears the image instead of keeping alice's red one.
        assertNull(((ImageView) details.findViewById(R.id.contact_image)).getDrawable());
    }

    @Test
    @Config(qualifiers = "land")
    public void addOpensThePhoneScreenAndEditSaves() throws Exception {
        ContactsActivity tab = openTab();
        ContactsFragment list = list(tab);
        // add_contact opens the system insert screen on Contacts.CONTENT_URI.
        list.getView().findViewById(R.id.add_contact).performClick();
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, add.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, add.getData());

        list.listView.getChildAt(0).performClick();
        tab.getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment).getView().findViewById(R.id.edit).performClick();
        EditPhonebookActivity edit = Robolectric.buildActivity(EditPhonebookActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // edit_numbers holds one EditText per number plus an empty one for adding.
        LinearLayout numbers = (LinearLayout) edit.findViewById(R.id.edit_numbers);
        ((EditText) edit.findViewById(R.id.edit_name)).setText("Alicia");
        ((EditText) numbers.getChildAt(0)).setText("");
        ((EditText) numbers.getChildAt(1)).setText("555 0111");
        // Emptying the first field drops the old number and filling the second adds "555 0111".
        // The saved contact keeps only that number, and the list re-sorts under the new name.
        edit.findViewById(R.id.save).performClick();

        assertEquals(Arrays.asList("555 0111"), ContactUtils.getPhoneNumbers(app, alice + ""));
        await(() -> names(list).equals(Arrays.asList("Alicia", "Bob", "Dave")));
    }
}
