/*
 * Shows a small popup with copy, delete and forward buttons for a chat message. Each button's
 * listener is given this popup, and through it uses the shared context, the CallLogManager handle
 * and dismiss.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elvalio.itelmobiledialer.database.CallLogManager;
import com.elvalio.mobiledialer.future_technologies.future.R;

public final class MessageOptionsPopup extends PopupWindow {
    public Context context;
    public View contentView;
    CallLogManager database;
    public Button copyButton;
    public Button deleteButton;
    public Button forwardButton;

    public MessageOptionsPopup(Context context) {
        super(context);
        this.context = context;
        this.contentView = LayoutInflater.from(context).inflate(R.layout.ims_popup_options_layout, null);
        setContentView(this.contentView);
        // The listeners use this database handle; the delete listener removes messages through it.
        this.database = CallLogManager.getInstance(this.context);

        this.copyButton = (Button) this.contentView.findViewById(R.id.im_popup_me_copy_textview);
        this.deleteButton = (Button) this.contentView.findViewById(R.id.im_popup_me_delete_textview);
        this.forwardButton = (Button) this.contentView.findViewById(R.id.im_popup_me_forward_textview);

        // The popup sizes itself to its content.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        // A non-null background together with outside touch lets a tap outside the popup dismiss
        // it.
        setBackgroundDrawable(new BitmapDrawable());
        this.copyButton.setOnClickListener(new CopyMessageListener(this));
        this.deleteButton.setOnClickListener(new DeleteMessageListener(this));
        this.forwardButton.setOnClickListener(new ForwardMessageListener(this));
    }
}
