/*
 * Builds the dialer screen when run. It sets the main layout, stores its views in fields of
 * ITelMobileDialerGUI, and wires the number field's long-press tooltip and its text watcher; on
 * Honeycomb and later it also adds a custom selection action mode. Each listener receives this
 * runnable and reaches the activity through its gui field.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.DynamicTextView;
import com.elvalio.itelmobiledialer.customview.NumberView;
import com.elvalio.mobiledialer.future_technologies.future.R;

final class DialerInitRunnable implements Runnable{
    final ITelMobileDialerGUI gui;
    DialerInitRunnable(ITelMobileDialerGUI gui) {
        
        this.gui = gui;
    }
    
    public final void run()
    {
        // This must come first, because every findViewById below searches this layout.
        gui.setContentView(R.layout.main);
        gui.findViewById(R.id.delete).setOnLongClickListener(gui);
        Configuration t_conf = gui.getResources().getConfiguration();

        // Hide the on-screen keypad in landscape when a hardware keyboard is present
        if (t_conf.keyboard != Configuration.KEYBOARD_NOKEYS && t_conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gui.findViewById(R.id.keypad).setVisibility(View.GONE);
        }

        gui.callButton = gui.findViewById(R.id.call);
        gui.operatorView = (DynamicTextView) gui.findViewById(R.id.operator);
        gui.statusView = (DynamicTextView) gui.findViewById(R.id.status);
        gui.numberView = (NumberView) gui.findViewById(R.id.number);

        // setCustomSelectionActionModeCallback only exists from API 11, so the call is guarded by
        // version.
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB)
        {
            gui.numberView.setCustomSelectionActionModeCallback(
                    new NumberActionModeCallback(this)
            );
        }
        gui.numberView.setOnLongClickListener(new TooltipLongClickListener(this));
        gui.numberView.addTextChangedListener(new NumberTextWatcher(this));
        
        gui.websiteView = (DynamicTextView) gui.findViewById(R.id.website);
        gui.rateView = (TextView) gui.findViewById(R.id.rate);
        gui.durationView = (TextView) gui.findViewById(R.id.duration);
        // Focus goes to the number field so typing goes straight into it.
        gui.numberView.requestFocus();
        // Runs after every view field is assigned, because refreshing the display and registering
        // the receiver can then use them.
        gui.refreshDisplay();
        ITelMobileDialerGUI.registerDisplayReceiver(gui);
    }
}
