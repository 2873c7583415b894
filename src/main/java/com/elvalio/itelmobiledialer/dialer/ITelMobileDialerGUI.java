/*
 * The dial pad screen, built after onCreate by a posted DialerInitRunnable. Keypad buttons and
 * hardware keys edit a NumberView. Calls, video calls and status changes pass to and from the
 * service as local broadcasts. Some state is static (the last number, info text and rate) so it
 * outlives this screen and other activities can read it. displayReceiver must be registered
 * through registerDisplayReceiver and is unregistered in onDestroy.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.DynamicTextView;
import com.elvalio.itelmobiledialer.customview.NumberView;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.video.VideoCallSupport;
import com.elvalio.mobiledialer.future_technologies.future.R;

/**
 * The dialer tab. Its views are built by DialerInitRunnable, posted from onCreate.
 */
public class ITelMobileDialerGUI extends Activity implements View.OnLongClickListener {
    /**
     * Prefix of the extra names that carry each kind of update.
     */
    static final String MESSAGE = "com.elvalio.itelmobiledialer.message.";
    /**
     * Set by startCall; onCall refills the field with it when the field is empty.
     */
    public static String lastNumber;
    /**
     * Latest info text, read by AboutActivity and InviteFriendsActivity when they open.
     */
    static String info = "";
    /**
     * Latest rate text from a rate_duration broadcast.
     */
    static String rate = "";
    View callButton;
    DynamicTextView operatorView;
    DynamicTextView statusView;
    NumberView numberView;
    DynamicTextView websiteView;
    TextView rateView;
    TextView durationView;
    PopupWindow tooltipPopup;
    Button copyButton;
    Button pasteButton;
    Button selectAllButton;

    /** What DialerService sends to the dial pad, and the call's duration. */
    private final BroadcastReceiver displayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast carries one update, and the first matching extra wins, so an intent
            // with two extras applies only the earlier one in this chain.
            if (intent.hasExtra(MESSAGE + "update_display_status")) {
                statusView.setText(intent.getStringExtra(MESSAGE + "update_display_status"));
            } else if (intent.hasExtra(MESSAGE + "update_balance")) {
                ((TextView) findViewById(R.id.balance)).setText(intent.getStringExtra(MESSAGE + "update_balance"));
            } else if (intent.hasExtra(MESSAGE + "update_number")) {
                numberView.setText(intent.getStringExtra(MESSAGE + "update_number"));
                // Puts the cursor after the last digit, so further typing appends.
                numberView.setSelection(numberView.length());
            } else if (intent.hasExtra(MESSAGE + "update_operator_website")) {
                websiteView.setText(RootActivity.operatorWebsite);
            } else if (intent.hasExtra(MESSAGE + "reset_text")) {
                rateView.setText("");
                durationView.setText("");
                refreshDisplay();
            } else if (intent.hasExtra(MESSAGE + "update_info")) {
                // Only stored, so the next AboutActivity or InviteFriendsActivity shows it.
                info = intent.getStringExtra(MESSAGE + "update_info");
            } else if (intent.hasExtra(MESSAGE + "update_registration_image")) {
                findViewById(R.id.registration_status).setBackgroundResource(statusImage());
            } else if (intent.hasExtra("rate_duration")) {
                // Stored statically as well as shown.
                rate = intent.getStringExtra("rate_duration");
                rateView.setText(rate);
            } else if (intent.hasExtra("display_duration")) {
                durationView.setText(intent.getStringExtra("display_duration"));
            } else if (intent.hasExtra("broadcast_message_stun_processed")) {
                refreshDisplay();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Building the views in a posted runnable lets onCreate return first; the fields stay null
        // until that runnable runs.
        new Handler().post(new DialerInitRunnable(this));
    }

    @Override
    protected void onDestroy() {
        // Undoes registerDisplayReceiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(displayReceiver);
        super.onDestroy();
    }

    /**
     * Static so the other activities can pick the same image without this screen.
     */
    static int statusImage() {
        return SIPProvider.registered ? R.drawable.active : R.drawable.inactive;
    }

    /**
     * Redraws everything from the shared static state, so it can run at any time after the views
     * are built.
     */
    void refreshDisplay() {
        operatorView.setText(RootActivity.operatorName);
        websiteView.setText(RootActivity.operatorWebsite);
        statusView.setText(SIPProvider.registered ? R.string.registered
                : SIPProvider.registering ? R.string.registering : R.string.unregistered);
        findViewById(R.id.registration_status).setBackgroundResource(statusImage());
        ImageButton add_contact = (ImageButton) findViewById(R.id.add_contact);
        // The same button shows a video-call icon when video is enabled and the add-contact icon
        // otherwise.
        if(SIPProvider.getInstance().VIDEO && VideoCallSupport.enabled)
        {
        	add_contact.setImageResource(R.drawable.ic_video_call_button);
        }
        else
        {
        	add_contact.setImageResource(R.drawable.add_contact);
        }
    }

    static void registerDisplayReceiver(ITelMobileDialerGUI gui) {
        IntentFilter filter = new IntentFilter("com.elvalio.dialer.dialpad_intent_filter");
        filter.addAction("com.elvalio.dialer.broadcastfromdialer");
        LocalBroadcastManager.getInstance(gui).registerReceiver(gui.displayReceiver, filter);
    }

    /** Sends the number to the service, which places the call. */
    static void startCall(Context context, String number) {
        // Kept so an empty field can recall it on the next press of call.
        lastNumber = number;
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("startcall", number);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** A keypad button types its digit over the selection. */
    public void onDigit(View key) {
        int start = numberView.getSelectionStart();
        int end = numberView.getSelectionEnd();
        // A selection made backwards has start after end. For example, start 5 and end 2 replaces
        // characters 2 to 5; with no selection the two are equal and the digit is inserted at the
        // cursor.
        numberView.getText().replace(Math.min(start, end), Math.max(start, end), ((Button) key).getText());
    }

    public void onDelete(View view) {
        // Sends a delete key to the field so the keypad button behaves like the hardware key: it
        // removes the selection or the character before the cursor.
        numberView.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    /** With no number typed, the last number called is shown again. */
    public void onCall(View view) {
        // Pressing call on an empty field only recalls the last number; a second press calls it.
        // Before any call lastNumber is null, and the field stays empty.
        if (numberView.length() == 0) {
            numberView.setText(lastNumber);
            numberView.setSelection(numberView.length());
        } else {
            startCall(this, numberView.getText().toString());
        }
    }

    public void onAddContact(View view) {
        String number = numberView.getText().toString();
        // In video mode the same button starts a video call, and an empty number does nothing.
        if (VideoCallSupport.enabled && SIPProvider.getInstance().VIDEO) {
            if (number.length() == 0) {
                return;
            }
            Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
            intent.putExtra("startvideocall", number);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else {
            // Otherwise it opens the system's new-contact screen with the typed number filled in.
            startActivity(new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI)
                    .putExtra(ContactsContract.Intents.Insert.PHONE, number));
        }
    }

    /** Keys that no view took, such as digits typed while the number field lacks focus. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys reach the number field first; keys it does not take, such as back, fall through to
        // the activity's default handling.
        return numberView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    /** A long press on delete clears the number. */
    public boolean onLongClick(View view) {
        numberView.setText("");
        // Returning true consumes the long press, so no click also fires.
        return true;
    }
}
