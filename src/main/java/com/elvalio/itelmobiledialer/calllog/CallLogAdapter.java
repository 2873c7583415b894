/*
 * Binds call log cursor rows to list items for CallLogFragment, showing a date header above the
 * first row of each day, plus a type icon, the time and the duration. newView inflates a row and
 * keeps its views in a CallLogViewHolder tag. bindView fills that holder, records the list's
 * scroll place in the fragment, and restarts the fragment's loader when it binds the last loaded
 * row. Contact names and photos arrive later from ItemNameLoader and ItemPhotoLoader, posted on
 * the fragment's Handler, which read and fill the two caches held here.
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

final class CallLogAdapter extends android.support.v4.widget.CursorAdapter {
    final CallLogFragment fragment;
    /**
     * Both caches are keyed by phone number and filled by the item loaders, which also store null
     * results, so a number without a contact is looked up only once.
     */
    HashMap nameCache = new HashMap();
    HashMap photoCache = new HashMap();

    public CallLogAdapter(CallLogFragment fragment) {
        // Starts with no cursor and with auto-requery off; rows appear once the fragment swaps in
        // a loaded cursor.
        super(fragment.getActivity(), null, false);
        this.fragment = fragment;
    }

    // True when the row's day differs from the previous row's, so a date header is shown.
    private static boolean isNewDay(Cursor cursor) {
        int position = cursor.getPosition();
        DateFormat format = new SimpleDateFormat("dd, MMM yyyy");
        String current = format.format(cursor.getLong(cursor.getColumnIndex("date")));
        String previous = "";
        // On the first row moveToPosition(-1) returns false, so previous stays empty and the
        // method reports a new day.
        if (cursor.moveToPosition(position - 1)) {
            previous = format.format(cursor.getLong(cursor.getColumnIndex("date")));
        }
        // The cursor must return to its row, because bindView goes on to read the other columns at
        // this position.
        cursor.moveToPosition(position);
        // Days are compared as formatted strings, so two calls at different hours of the same day
        // match and get no header between them.
        return previous.equalsIgnoreCase("") || !current.equalsIgnoreCase(previous);
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        CallLogViewHolder holder = new CallLogViewHolder();
        View view = fragment.getLayoutInflater(CallLogFragment.savedState).inflate(R.layout.calllog_items, null);
        holder.selectBox = (CheckBox) view.findViewById(R.id.item_select);
        holder.itemLayout = (LinearLayout) view.findViewById(R.id.log_item);
        // Recomputed in bindView, because a recycled view later shows other rows.
        holder.showHeader = isNewDay(cursor);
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
        if (cursor != null) {
            CallLogViewHolder tag = (CallLogViewHolder) view.getTag();
            tag.showHeader = isNewDay(cursor);
            // Saved on each bind so that onLoadFinished can return the list to this place after a
            // larger cursor is swapped in.
            fragment.firstVisiblePosition = fragment.listView.getFirstVisiblePosition();
            View firstChild = fragment.listView.getChildAt(0);
            fragment.firstVisibleTop = firstChild == null ? 0 : firstChild.getTop();
            if (fragment.editMode) {
                tag.selectBox.setVisibility(View.VISIBLE);
            } else {
                tag.selectBox.setVisibility(View.GONE);
                tag.selectBox.setChecked(false);
            }
            // Reaching the last loaded row restarts the loader for more rows
            if (cursor.getPosition() == this.fragment.loadedCount - 1 && !fragment.allLoaded) {
                // With loadedCount at 50, binding row 49 restarts loader 0, unless the last load
                // added no rows.
                fragment.getLoaderManager().restartLoader(0, null, fragment);
            }
            if (tag.showHeader) {
                tag.headerLayout.setVisibility(View.VISIBLE);
                DateFormat format = new SimpleDateFormat("dd, MMM yyyy");
                String dateText = format.format(new Date(cursor.getLong(cursor.getColumnIndex("date"))));
                // Today's and yesterday's headers are matched by formatted day string and shown
                // with localized words instead of the date.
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
            String duration = cursor.getString(cursor.getColumnIndex("duration"));
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            long date = cursor.getLong(cursor.getColumnIndex("date"));
            tag.id = cursor.getLong(cursor.getColumnIndex("_id"));
            // tag.id is boxed to a Long here, so only entries stored in selectedIds as Long values
            // can match.
            if (fragment.selectedIds.contains(tag.id)) {
                tag.selectBox.setChecked(true);
            } else {
                tag.selectBox.setChecked(false);
            }
            tag.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(date)));
            // Types 0 to 3 each pick an icon; any other type sets none.
            if (type == 1) {
                tag.typeIcon.setBackgroundResource(android.R.drawable.sym_call_incoming);
            } else if (type == 0) {
                tag.typeIcon.setBackgroundResource(android.R.drawable.sym_call_outgoing);
            } else if (type == 2) {
                tag.typeIcon.setBackgroundResource(android.R.drawable.sym_call_missed);
            } else if (type == 3) {
                tag.typeIcon.setBackgroundResource(R.drawable.outgoing_callthrough);
            }
            // Posted rather than run inline, so contact lookups happen after this bind returns, on
            // the Handler's thread.
            fragment.handler.post(new ItemNameLoader(this, number, tag));
            fragment.handler.post(new ItemPhotoLoader(this, number, tag));
            if (type == 3) {
                // The duration column must parse as a long or parseLong throws; type 3 gets its
                // own formatting.
                tag.durationText.setText(FileUtils.formatCallThroughDuration(Long.parseLong(duration)).toString());
            } else {
                tag.durationText.setText(FileUtils.formatDuration(Long.parseLong(duration)).toString());
            }
            // New listeners on each bind carry this row's number and holder.
            tag.itemLayout.setOnClickListener(new CallLogItemClickListener(this, number, tag));
            tag.itemLayout.setOnLongClickListener(new CallLogItemLongClickListener(this));
            tag.selectBox.setOnCheckedChangeListener(new CallLogItemCheckListener(this));
        }
    }

    @Override
    public final boolean areAllItemsEnabled() {
        // Returning false makes the ListView ask isEnabled for each position instead of treating
        // every row as enabled.
        return false;
    }
}
