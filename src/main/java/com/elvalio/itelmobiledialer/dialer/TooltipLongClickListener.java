/*
 * On a long press of the number field, builds a focusable popup from tooltip_layout, centres it
 * horizontally on the pressed view just below the view's vertical middle, and wires its copy,
 * paste and select-all buttons. The popup and its buttons are stored on ITelMobileDialerGUI, where
 * the button handlers find tooltipPopup to dismiss it. Each long press creates a new PopupWindow
 * and overwrites the stored reference.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elvalio.mobiledialer.future_technologies.future.R;

final class TooltipLongClickListener implements View.OnLongClickListener{
    final DialerInitRunnable initRunnable;
    TooltipLongClickListener(DialerInitRunnable initRunnable) {
        this.initRunnable = initRunnable;
    }
    
    public final boolean onLongClick(View view){
        initRunnable.gui.tooltipPopup = new PopupWindow(initRunnable.gui.getApplicationContext());
        LayoutInflater t_inflater = (LayoutInflater)initRunnable.gui.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View t_lay = t_inflater.inflate(R.layout.tooltip_layout, null);
        initRunnable.gui.tooltipPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        initRunnable.gui.tooltipPopup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        // Making the popup focusable lets it receive key events, such as back, while it is shown.
        initRunnable.gui.tooltipPopup.setFocusable(true);
        initRunnable.gui.tooltipPopup.setContentView(t_lay);
        // A PopupWindow needs a background set before outside touches or the back key will dismiss
        // it.
        initRunnable.gui.tooltipPopup.setBackgroundDrawable(new BitmapDrawable());

        int t_lox =0, t_loy=0;

        int[] location = new int[2];

        // Get the x, y location and store it in the location[] array
        // location[0] = x, location[1] = y.
        view.getLocationOnScreen(location);
        t_lox = location[0];
        t_loy = location[1];

        Rect rect = new Rect(t_lox, t_loy,
                t_lox + view.getWidth(),
                t_loy + view.getHeight());
        // The content is measured before showing so its size can be used to place it.
        t_lay.measure(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        int tooltipHeight = t_lay.getMeasuredHeight();
        int tooltipWidth = t_lay.getMeasuredWidth();
        // Example: the view starts at x 100 and is 400 wide, so centerX is 300; a tooltip 120 wide
        // then starts at 300 - 60 = 240.
        int positionX = rect.centerX() - tooltipWidth/2;
        // Example: the view has top 500 and height 100, so bottom is 600 and the result is 600 -
        // (50 - 20) = 570, which is 20 px below the view's middle at 550.
        int positionY = rect.bottom - (rect.height()/2 - 20);

        // NO_GRAVITY makes x and y offsets from the window's top-left corner.
        initRunnable.gui.tooltipPopup.showAtLocation(view, Gravity.NO_GRAVITY, positionX, positionY);
        initRunnable.gui.copyButton = ((Button) (t_lay.findViewById(R.id.copy_button)));
        initRunnable.gui.copyButton.setOnClickListener(new CopyClickListener(this));
        initRunnable.gui.pasteButton = ((Button) (t_lay.findViewById(R.id.paste_button)));
        initRunnable.gui.pasteButton.setOnClickListener(new PasteClickListener(this));
        initRunnable.gui.selectAllButton = ((Button) (t_lay.findViewById(R.id.select_all_button)));
        initRunnable.gui.selectAllButton.setOnClickListener(new SelectAllClickListener(this));

	// Returning true consumes the long press, so the view's default long-click handling does not
	// also run.
	return true;

    }
}
