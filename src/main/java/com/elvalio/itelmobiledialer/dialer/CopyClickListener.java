/*
 * Copies the selected part of the dialer's number field to the system clipboard when the tooltip's
 * copy button is pressed, then closes the tooltip. It reaches the screen through the
 * TooltipLongClickListener that created it and that listener's DialerInitRunnable, reading
 * numberView and tooltipPopup from the shared ITelMobileDialerGUI.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.ClipData;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.future_technologies.future.R;

final class CopyClickListener implements View.OnClickListener{
    final TooltipLongClickListener tooltipListener;
    CopyClickListener(TooltipLongClickListener tooltipListener){  
    	this.tooltipListener = tooltipListener;
    	
    }

    public final void onClick(View view){
        int t_start = tooltipListener.initRunnable.gui.numberView.getSelectionStart();
        int t_end = tooltipListener.initRunnable.gui.numberView.getSelectionEnd();
        // When nothing is selected, nothing is copied and no toast is shown, but the popup is
        // still dismissed below.
        if(t_end!=t_start)
        {
            // A selection can run backwards, so min and max order the ends. Example: start 5 and
            // end 2 copy the characters at indices 2 to 4.
            String t_copied_str = tooltipListener.initRunnable.gui.numberView.getText().toString().substring(Math.min(t_start, t_end), Math.max(t_start, t_end));
            try
            {
                // Before Honeycomb only the text-only android.text.ClipboardManager exists; later
                // versions take a ClipData.
                if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)
                {
                    android.text.ClipboardManager t_clipboard_ver = (android.text.ClipboardManager)tooltipListener.initRunnable.gui.getSystemService(tooltipListener.initRunnable.gui.CLIPBOARD_SERVICE);
                    t_clipboard_ver.setText(t_copied_str);
                }
                else
                {
                    android.content.ClipboardManager t_clipboard_ver = (android.content.ClipboardManager)tooltipListener.initRunnable.gui.getSystemService(tooltipListener.initRunnable.gui.CLIPBOARD_SERVICE);
                    ClipData clip;
                    clip = ClipData.newPlainText("Copied Text", t_copied_str);
                    t_clipboard_ver.setPrimaryClip(clip);
                }
                Toast.makeText(tooltipListener.initRunnable.gui.getApplicationContext(), R.string.text_copied_to_clipboard, Toast.LENGTH_SHORT).show();
            }
            catch (Exception e)
            {
            // A failure is only printed: the toast is skipped, but the popup is still dismissed.
            e.printStackTrace();
            }
        }
        tooltipListener.initRunnable.gui.tooltipPopup.dismiss();
    }
}
