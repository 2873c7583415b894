/*
 * Pastes clipboard text into the dialer's number field in place of the current selection, or at
 * the cursor when nothing is selected. It then moves the cursor to just after the pasted text,
 * closes the tooltip and shows a toast. The clipboard is read with the API that matches the
 * platform level.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.ClipData;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.future_technologies.future.R;

final class PasteClickListener implements View.OnClickListener{
    final TooltipLongClickListener tooltipListener;
    PasteClickListener(TooltipLongClickListener tooltipListener){
    	this.tooltipListener = tooltipListener;
    }
    
    public final void onClick(View view){
        String paste_text = "";
        try
        {
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)
            {
                android.text.ClipboardManager t_clipboard_ver = (android.text.ClipboardManager)tooltipListener.initRunnable.gui.getSystemService(tooltipListener.initRunnable.gui.CLIPBOARD_SERVICE);
                paste_text = t_clipboard_ver.getText().toString();
            }
            else
            {
                android.content.ClipboardManager t_clipboard_ver = (android.content.ClipboardManager)tooltipListener.initRunnable.gui.getSystemService(tooltipListener.initRunnable.gui.CLIPBOARD_SERVICE);
                ClipData primaryClip = t_clipboard_ver.getPrimaryClip();
                if(primaryClip == null)
                {
                    tooltipListener.initRunnable.gui.tooltipPopup.dismiss();
                    return;
                }
                // Only the first item of the clip is used.
                ClipData.Item item = primaryClip.getItemAt(0);
                paste_text = item.getText().toString();
            }
        }
        catch(Exception e)
        {
            // A clip without text, like the null clip above, closes the tooltip and leaves the
            // text unchanged, with no toast.
            e.printStackTrace();
            tooltipListener.initRunnable.gui.tooltipPopup.dismiss();
            return;
        }

        // The selection ends are ordered with min and max, because the selection can run
        // backwards.
        int t_start = Math.min(tooltipListener.initRunnable.gui.numberView.getSelectionStart(), tooltipListener.initRunnable.gui.numberView.getSelectionEnd());
        int t_end = Math.max(tooltipListener.initRunnable.gui.numberView.getSelectionStart(), tooltipListener.initRunnable.gui.numberView.getSelectionEnd());
        int t_length = tooltipListener.initRunnable.gui.numberView.getText().length();
        int t_select_length = t_end - t_start;

        // When the selection covers the whole text, including an empty field where 0 equals 0, the
        // text is replaced outright and the cursor goes to the end.
        if(t_select_length==t_length)
		{
            tooltipListener.initRunnable.gui.numberView.setText(paste_text);
            tooltipListener.initRunnable.gui.numberView.setSelection(tooltipListener.initRunnable.gui.numberView.getText().length());
		}
        else
        {
            CharSequence original_str = tooltipListener.initRunnable.gui.numberView.getText().subSequence(0, t_length);
            StringBuilder edited_str = new StringBuilder("");
        // Example: text "12345", selection 1 to 3, paste "99" gives "1" + "99" + "45" = "19945",
        // and the cursor lands at 1 + 2 = 3.
        edited_str.append(original_str, 0, t_start).append(paste_text).append(original_str, t_end, t_length);
			tooltipListener.initRunnable.gui.numberView.setText(edited_str);
			tooltipListener.initRunnable.gui.numberView.setSelection(t_start + paste_text.length());
        }

        tooltipListener.initRunnable.gui.tooltipPopup.dismiss();

        // The toast is shown only after a paste has succeeded.
        Toast.makeText(tooltipListener.initRunnable.gui.getApplicationContext(), R.string.text_pasted, Toast.LENGTH_SHORT).show();
    }
}
