package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

final class AttachmentHandler extends android.support.v4.widget.CursorAdapter {
    final SendMessageActivity activity;

    AttachmentHandler(SendMessageActivity activity) {
        super(activity, null, false);
        this.activity = activity;
    }

    static void openFile(AttachmentHandler handler, File file) {
        // GAP: chat
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null; // GAP: chat
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        // GAP: chat
    }
}
