package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.DynamicTextView;
import com.elvalio.itelmobiledialer.customview.NumberView;

/**
 * The dialer tab. Its views are built by DialerInitRunnable, posted from onCreate.
 */
public class ITelMobileDialerGUI extends Activity implements View.OnLongClickListener {
    public static String lastNumber;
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Handler().post(new DialerInitRunnable(this, (byte) 0));
    }

    void refreshDisplay() {
        // GAP: start
    }

    static void access$2900(ITelMobileDialerGUI gui) {
        // GAP: start
    }

    /** A long press on delete clears the number. */
    public boolean onLongClick(View view) {
        numberView.setText("");
        return true;
    }
}
