/*
 * Binds message rows from a cursor. It reads the number, content, type, date and status from
 * columns 1 to 5. Type 0 is a sent message aligned right, type 1 a received one aligned left, and
 * any other type a centred group event. Status 200 means done, 404 means failed and anything else
 * means still in progress. Content starting with "[file]:" is an attachment: images load through
 * the activity's imageLoader and other files get a placeholder icon. Both the icon and the text
 * open the file.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.TextFormatUtils;
import com.elvalio.mobiledialer.future_technologies.future.R;

import java.io.File;
import java.util.Date;

/**
 * The chat's messages: sent ones on the right with their delivery or transfer state, received ones
 * on the left, group events in the middle. A file shows as its thumbnail or icon and opens on a
 * tap; a long press offers the message's options.
 */
final class AttachmentHandler extends android.support.v4.widget.CursorAdapter {
    final SendMessageActivity activity;

    AttachmentHandler(SendMessageActivity activity) {
        // The adapter starts with no cursor and with auto-requery off.
        super(activity, null, false);
        this.activity = activity;
    }

    /** The MIME type of the file's extension, or any type. */
    static String mimeType(String path) {
        // The extension is the lowercased text after the last dot: "photo.JPG" gives "jpg" and so
        // image/jpeg. With no dot, lastIndexOf returns -1, so the whole name is used.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                path.substring(path.lastIndexOf('.') + 1).toLowerCase());
        return type == null ? "*/*" : type;
    }

    static void openFile(AttachmentHandler handler, File file) {
        handler.activity.startActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(file), mimeType(file.getName())));
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.ims_message_row, parent, false);
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        String number = cursor.getString(1);
        String content = cursor.getString(2);
        int type = cursor.getInt(3);
        long date = cursor.getLong(4);
        int status = cursor.getInt(5);
        boolean file = content.startsWith("[file]:");
        ((LinearLayout) view).setGravity(type == 0 ? Gravity.RIGHT : type == 1 ? Gravity.LEFT : Gravity.CENTER_HORIZONTAL);
        TextView sender = (TextView) view.findViewById(R.id.message_sender);
        // The number is looked up in participantNames, and the raw number is shown if it has no
        // entry.
        Object name = activity.participantNames.get(number);
        sender.setText(name == null ? number : (String) name);
        // The sender's name is shown only on received messages in a group chat.
        sender.setVisibility(SendMessageActivity.isGroupChat && type == 1 ? View.VISIBLE : View.GONE);
        TextView text = (TextView) view.findViewById(R.id.message_text);
        text.setMaxWidth(activity.maxBubbleWidth);
        text.setText(TextFormatUtils.formatMessage(activity, content));
        // Group events get no long-press options.
        text.setOnLongClickListener(type == 2 ? null : new MessageLongClickListener(activity, content, date));
        int state = 0;
        if (type == 0) {
            // For example, a sent file with status 404 shows ft_sending_failed, and a sent text
            // with status 100 shows message_sending.
            state = status == 200 ? (file ? R.string.ft_sending_successful : R.string.message_delivered)
                    : status == 404 ? (file ? R.string.ft_sending_failed : R.string.message_failed)
                    : (file ? R.string.ft_sending_ongoing : R.string.message_sending);
        } else if (type == 1 && file) {
            state = status == 200 ? R.string.ft_receiving_sucessful
                    : status == 404 ? R.string.ft_receiving_failed : R.string.ft_receiving_ongoing;
        }
        TextView info = (TextView) view.findViewById(R.id.message_info);
        // Group events show no time. A received plain text shows only the time, because state
        // stays 0.
        info.setText(type == 2 ? "" : DateFormat.getTimeFormat(activity).format(new Date(date))
                + (state == 0 ? "" : " " + activity.getString(state)));
        ImageView attachment = (ImageView) view.findViewById(R.id.message_attachment);
        attachment.setVisibility(file ? View.VISIBLE : View.GONE);
        // Rows are recycled, so the listener is reset here. Otherwise a plain message would keep a
        // previous file row's open action.
        text.setOnClickListener(null);
        if (file) {
            // "[file]:" is 7 characters long, so "[file]:/sdcard/a.png" gives "/sdcard/a.png".
            String path = content.substring(7);
            String mime = mimeType(path);
            if (mime.startsWith("image/")) {
                activity.imageLoader.loadImage(path, attachment, false);
            } else {
                attachment.setImageBitmap(mime.startsWith("video/") ? activity.videoPlaceholderBitmap
                        : mime.startsWith("audio/") ? activity.audioIconBitmap : activity.fileIconBitmap);
            }
            attachment.setOnClickListener(new FileOpenClickListener(this, path));
            text.setOnClickListener(new FilePathOpenClickListener(this, path));
        }
    }
}
