/*
 * Handles the tooltip's select-all button on the dialed number.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

/**
 * Selects the whole number and closes the tooltip.
 */
final class SelectAllClickListener implements View.OnClickListener{
    final TooltipLongClickListener tooltipListener;
    SelectAllClickListener(TooltipLongClickListener tooltipListener){
        this.tooltipListener = tooltipListener;
    }

    public final void onClick(View view){
        // The number view and the popup are reached through the tooltip listener's
        // initRunnable.gui. The popup is closed after the selection is made.
        tooltipListener.initRunnable.gui.numberView.selectAll();
        tooltipListener.initRunnable.gui.tooltipPopup.dismiss();
    }
}
