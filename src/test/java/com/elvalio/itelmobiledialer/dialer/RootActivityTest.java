/*
 * Drives RootActivity, the tabbed host whose current activity is the dialer screen
 * ITelMobileDialerGUI. It sends the local broadcasts the dialer service would send, then reads
 * back views, toasts, dialogs, preferences and started intents. The field initializers run once
 * per test, so every test gets a freshly set-up RootActivity. send broadcasts and then idles the
 * main looper, so receivers have run before any assertion. Commands the screens send out on the
 * dialerguiintent action are captured by registering a receiver for that action.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.ims.IMSFragmentActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.future_technologies.future.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RootActivityTest {
    /**
     * Action of the dialer-update broadcasts. Their extra keys mostly carry the MESSAGE prefix.
     */
    static final String PAD = "com.elvalio.dialer.dialpad_intent_filter";
    static final String MESSAGE = ITelMobileDialerGUI.MESSAGE;
    final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    final RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
    /**
     * The dialer screen is the tab RootActivity shows when it opens.
     */
    final ITelMobileDialerGUI gui = (ITelMobileDialerGUI) root.getCurrentActivity();

    void send(String action, String key, String value) {
        LocalBroadcastManager.getInstance(root).sendBroadcast(new Intent(action).putExtra(key, value));
        // Local broadcasts are delivered through the main looper, so idling makes the receivers
        // run before send returns.
        ShadowLooper.idleMainLooper();
    }

    /**
     * row picks a keypad row and column a key in it. In padTypesDeletesCallsAndAddsContact, (0,0)
     * types 1, (3,2) types # and (1,0), (1,1) type 4 and 5.
     */
    void key(int row, int column) {
        ((ViewGroup) ((ViewGroup) gui.findViewById(R.id.keypad)).getChildAt(row)).getChildAt(column).performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int image(Activity activity) {
        // Returns the resource id the registration-status background was created from, so
        // assertions can compare it with R.drawable ids.
        return shadowOf(activity.findViewById(R.id.registration_status).getBackground()).getCreatedFromResId();
    }

    @Test
    public void opensOnTheDialerStartsTheServiceAndFollowsItsSplashBroadcasts() {
        String service = DialerService.class.getName();
        // Setting up RootActivity starts DialerService.
        assertEquals(service, app.getNextStartedService().getComponent().getClassName());
        final List<Intent> commands = new ArrayList<>();
        LocalBroadcastManager.getInstance(root).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                commands.add(intent);
            }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        // get_operator asks for the operator code in a dialog. Confirming 77 stores it as op_code
        // and sends a command carrying a register extra.
        send("splash_intent", "get_operator", "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("77");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("77", root.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("op_code", ""));
        assertTrue(commands.get(0).hasExtra("register"));

        send("splash_intent", "newtork_unavialble", "");
        assertEquals(root.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
        // Both extras travel in one intent, which the one-extra send helper cannot build.
        LocalBroadcastManager.getInstance(root).sendBroadcast(new Intent("splash_intent")
                .putExtra("operator_name", "Acme").putExtra("operator_website", "acme.test"));
        ShadowLooper.idleMainLooper();
        assertEquals("Acme", text(gui, R.id.operator));
        assertEquals("acme.test", text(gui, R.id.website));

        send("splash_intent", "show_tab_notification", "");
        // Tab 3 is messaging. A notification swaps its label to the new-message text, and
        // selecting the tab restores the plain label.
        TextView label = root.getTabWidget().getChildTabViewAt(3).findViewById(android.R.id.title);
        assertEquals(root.getString(R.string.tab_messaging_new), label.getText().toString());
        root.getTabHost().setCurrentTab(3);
        assertEquals(root.getString(R.string.tab_messaging), label.getText().toString());
        // The exit extra finishes the whole RootActivity.
        send("splash_intent", "exit", "exit");
        assertTrue(root.isFinishing());
    }

    @Test
    public void padTypesDeletesCallsAndAddsContact() {
        final List<Intent> commands = new ArrayList<>();
        LocalBroadcastManager.getInstance(gui).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                commands.add(intent);
            }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        key(0, 0);
        key(3, 2);
        // Hardware keys type into the same field as the keypad: 1, then #, then 5 gives "1#5". A
        // click on delete removes the last character, and a long click clears the field.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
        assertEquals("1#5", text(gui, R.id.number));
        gui.findViewById(R.id.delete).performClick();
        assertEquals("1#", text(gui, R.id.number));
        gui.findViewById(R.id.delete).performLongClick();
        assertEquals("", text(gui, R.id.number));

        key(1, 0);
        key(1, 1);
        // The call button sends the typed number as a startcall command. The add-contact button
        // opens an insert intent with the same number as its phone.
        gui.callButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("45", commands.get(0).getStringExtra("startcall"));
        gui.findViewById(R.id.add_contact).performClick();
        Intent add = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, add.getAction());
        assertEquals("45", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    @Test
    public void tooltipSelectsAllCopiesAndPastes() {
        gui.numberView.setText("12345");
        // A long press on the number opens the tooltip popup. Select all then covers all 5
        // characters.
        gui.numberView.performLongClick();
        assertTrue(gui.tooltipPopup.isShowing());
        gui.selectAllButton.performClick();
        assertEquals(5, gui.numberView.getSelectionEnd() - gui.numberView.getSelectionStart());
        ClipboardManager clipboard = (ClipboardManager) gui.getSystemService(Context.CLIPBOARD_SERVICE);
        // The selection is given backwards, (4,2), yet copying still yields "34", the characters
        // at 2 and 3.
        gui.numberView.setSelection(4, 2);
        gui.numberView.performLongClick();
        gui.copyButton.performClick();
        assertEquals("34", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        gui.numberView.setSelection(1, 3);
        gui.numberView.performLongClick();
        gui.copyButton.performClick();
        assertEquals("23", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // With the caret at the end, pasting "23" appends it: "12345" becomes "1234523".
        gui.numberView.setSelection(5);
        gui.numberView.performLongClick();
        gui.pasteButton.performClick();
        assertEquals("1234523", text(gui, R.id.number));
        // Pasting over positions 4 to 7, which hold "523", replaces them with "23": "1234523"
        // becomes "123423".
        gui.numberView.setSelection(7, 4);
        gui.numberView.performLongClick();
        gui.pasteButton.performClick();
        assertEquals("123423", text(gui, R.id.number));
    }

    @Test
    public void dialerShowsWhatTheServiceSends() {
        // Most values use MESSAGE-prefixed keys. rate_duration has no prefix, and the duration
        // comes on a separate action.
        send(PAD, MESSAGE + "update_display_status", "Registered");
        send(PAD, MESSAGE + "update_balance", "Balance: 5.00");
        send(PAD, MESSAGE + "update_number", "0800");
        send(PAD, "rate_duration", "0.02/min");
        send("com.elvalio.dialer.broadcastfromdialer", "display_duration", "00:42");
        assertEquals("Registered", text(gui, R.id.status));
        assertEquals("Balance: 5.00", text(gui, R.id.balance));
        assertEquals("0800", text(gui, R.id.number));
        assertEquals("0.02/min", text(gui, R.id.rate));
        assertEquals("00:42", text(gui, R.id.duration));
        // update_operator_website shows the static RootActivity.operatorWebsite; the extra it
        // carries is empty.
        RootActivity.operatorWebsite = "acme.test";
        send(PAD, MESSAGE + "update_operator_website", "");
        assertEquals("acme.test", text(gui, R.id.website));
        // With both flags false, reset_text shows the unregistered state: rate cleared, status
        // unregistered and the inactive image.
        SIPProvider.registered = SIPProvider.registering = false;
        send(PAD, MESSAGE + "reset_text", "");
        assertEquals("", text(gui, R.id.rate));
        assertEquals(gui.getString(R.string.unregistered), text(gui, R.id.status));
        assertEquals(R.drawable.inactive, image(gui));
        // The flag is true only while the broadcast is handled. It is set back to false because
        // the static state is shared with later tests, and the drawn image stays active.
        SIPProvider.registered = true;
        send(PAD, MESSAGE + "update_registration_image", "");
        SIPProvider.registered = false;
        assertEquals(R.drawable.active, image(gui));
    }

    @Test
    public void morePageItemsOpenTheirScreens() {
        // Tab 4 holds MorePageActivity.
        root.getTabHost().setCurrentTab(4);
        ShadowLooper.idleMainLooper();
        MorePageActivity more = (MorePageActivity) root.getCurrentActivity();
        // The grid is the only child of the page's content view and holds six items.
        GridView grid = (GridView) ((ViewGroup) more.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(6, grid.getChildCount());
        // Every cell is given the page's itemSize as its width.
        assertEquals(more.itemSize, grid.getChildAt(0).getLayoutParams().width);
        // The first three items start new activities. The fourth instead switches the tab's
        // content to IMSFragmentActivity inside root.
        Class<?>[] screens = {AboutActivity.class, RateActivity.class, InviteFriendsActivity.class};
        for (int i = 0; i < screens.length; i++) {
            grid.getChildAt(i).findViewById(R.id.menu_icon).performClick();
            assertEquals(screens[i].getName(), app.getNextStartedActivity().getComponent().getClassName());
        }
        grid.getChildAt(3).findViewById(R.id.menu_icon).performClick();
        assertTrue(root.getCurrentActivity() instanceof IMSFragmentActivity);
    }
}
