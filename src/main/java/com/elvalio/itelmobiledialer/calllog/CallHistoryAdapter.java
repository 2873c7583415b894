package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

/**
 * Binds call-history rows from a Cursor and keeps per-number name and photo caches that the posted
 * loaders share.
 */
final class CallHistoryAdapter extends android.support.v4.widget.CursorAdapter {
    final CallHistoryFragment fragment;
    HashMap nameCache = new HashMap();
    HashMap photoCache = new HashMap();

    CallHistoryAdapter(CallHistoryFragment fragment) {
        super(fragment.getActivity(), null, false);
        this.fragment = fragment;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null; // GAP: calllog
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        // GAP: calllog
    }
}
