/*
 * Binds missed-call rows to CallLogViewHolder views and drives paging for CallHistoryFragment,
 * reading and writing the fragment's fields directly. newView inflates a row and keeps its views
 * in a holder. bindView fills the row from the cursor and shows a date header when the row's day
 * differs from the row above. It also mirrors the fragment's edit mode and selection, and posts
 * name and photo lookups to the fragment's handler.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.FileUtils;
import com.elvalio.mobiledialer.future_technologies.future.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Binds the missed calls from a Cursor and keeps per-number name and photo caches that the posted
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

    // The row's day, or "" when the cursor cannot move there.
    private static String day(Cursor cursor, int position) {
        // The pattern holds only day, month and year, so two calls on the same calendar day
        // compare equal.
        return cursor.moveToPosition(position)
                ? new SimpleDateFormat("dd, MMM yyyy").format(new Date(cursor.getLong(cursor.getColumnIndex("date")))) : "";
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The layout is inflated with no parent, so the row's root gets no layout params from the
        // list.
        View view = fragment.getLayoutInflater(CallHistoryFragment.savedState).inflate(R.layout.calllog_items, null);
        CallLogViewHolder holder = new CallLogViewHolder();
        holder.selectBox = (CheckBox) view.findViewById(R.id.item_select);
        holder.itemLayout = (LinearLayout) view.findViewById(R.id.log_item);
        holder.headerText = (TextView) view.findViewById(R.id.header);
        holder.nameText = (TextView) view.findViewById(R.id.pcl_name);
        holder.typeIcon = (ImageView) view.findViewById(R.id.pcl_type);
        holder.numberText = (TextView) view.findViewById(R.id.pcl_number);
        holder.timeText = (TextView) view.findViewById(R.id.pcl_time);
        holder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
        holder.headerLayout = (LinearLayout) view.findViewById(R.id.header_spec);
        holder.durationText = (TextView) view.findViewById(R.id.pcl_duration);
        view.setTag(holder);
        return view;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        CallLogViewHolder tag = (CallLogViewHolder) view.getTag();
        int position = cursor.getPosition();
        // For the first row the position is -1, the move fails and previous is "", so the first
        // row always gets a header.
        String previous = day(cursor, position - 1);
        // Called second so the cursor ends back on this row before the column reads below.
        String dateText = day(cursor, position);
        tag.showHeader = !dateText.equals(previous);
        // Records the list's first visible position and its top offset (0 when the list has no
        // children yet) in the fragment.
        fragment.firstVisiblePosition = fragment.listView.getFirstVisiblePosition();
        View firstChild = fragment.listView.getChildAt(0);
        fragment.firstVisibleTop = firstChild == null ? 0 : firstChild.getTop();
        if (fragment.editMode) {
            tag.selectBox.setVisibility(View.VISIBLE);
        } else {
            tag.selectBox.setVisibility(View.GONE);
            tag.selectBox.setChecked(false);
        }
        // Reaching the last loaded row loads the next page.
        if (position == fragment.loadedCount - 1 && !fragment.allLoaded) {
            // loadedCount comes from the loader, so 50 loaded rows start the next page when row 49
            // is bound, unless allLoaded is set.
            fragment.getLoaderManager().restartLoader(0, null, fragment);
        }
        if (tag.showHeader) {
            tag.headerLayout.setVisibility(View.VISIBLE);
            DateFormat format = new SimpleDateFormat("dd, MMM yyyy");
            // A header for today or the day before shows the localised word instead of the date.
            if (dateText.equals(format.format(new Date()))) {
                dateText = fragment.getString(R.string.today);
            } else if (dateText.equals(format.format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)))) {
                dateText = fragment.getString(R.string.yesterday);
            }
            tag.headerText.setText(dateText);
        } else {
            tag.headerLayout.setVisibility(View.GONE);
        }
        String number = cursor.getString(cursor.getColumnIndex("number"));
        long duration = cursor.getLong(cursor.getColumnIndex("duration"));
        tag.id = cursor.getLong(cursor.getColumnIndex("_id"));
        // The box follows the fragment's selection, so ticks hold when rows are recycled.
        tag.selectBox.setChecked(fragment.selectedIds.contains(tag.id));
        tag.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(cursor.getLong(cursor.getColumnIndex("date")))));
        // The history holds the missed calls only.
        tag.typeIcon.setBackgroundResource(android.R.drawable.sym_call_missed);
        // Name and photo are filled in later from the handler, so the bind returns before they
        // appear.
        fragment.handler.post(new CallLogNameLoader(this, number, tag));
        fragment.handler.post(new CallLogPhotoLoader(this, number, tag));
        tag.durationText.setText(FileUtils.formatDuration(duration));
        // The listeners are made again on each bind so they carry this row's number and holder.
        tag.itemLayout.setOnClickListener(new CallHistoryItemClickListener(this, number, tag));
        tag.itemLayout.setOnLongClickListener(new CallHistoryItemLongClickListener(this));
        tag.selectBox.setOnCheckedChangeListener(new CallHistoryItemCheckListener(this));
    }

    @Override
    public final boolean areAllItemsEnabled() {
        // With false, the list asks isEnabled row by row instead of taking every row as enabled.
        return false;
    }
}
