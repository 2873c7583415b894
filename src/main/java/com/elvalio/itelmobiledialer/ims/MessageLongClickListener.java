/*
 * Long-press handler for one message row; it stores the message's text and time where the options
 * popup's listeners read them, then opens the popup.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * A long press on a message makes it the options' target and shows them under it.
 */
final class MessageLongClickListener implements View.OnLongClickListener {
    final SendMessageActivity activity;
    final String content;
    final long time;

    MessageLongClickListener(SendMessageActivity activity, String content, long time) {
        this.activity = activity;
        this.content = content;
        this.time = time;
    }

    @Override
    public final boolean onLongClick(View v) {
        // These are static, so the popup's listeners, such as ForwardMessageListener, read them
        // without a reference to the row; they are set before the popup shows.
        SendMessageActivity.selectedMessageText = content;
        SendMessageActivity.selectedMessageTime = time;
        activity.popupMenu.showAsDropDown(v, activity.popupMargin, activity.popupAnchorOffset);
        // Returning true consumes the press, so no ordinary click follows it.
        return true;
    }
}
