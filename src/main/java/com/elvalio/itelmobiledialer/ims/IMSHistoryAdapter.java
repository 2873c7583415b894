package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.CallLogManager;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.util.TextFormatUtils;
import com.elvalio.mobiledialer.future_technologies.future.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class IMSHistoryAdapter extends android.support.v4.widget.CursorAdapter {
    /**
     * Both caches are keyed by number and also store empty or null lookups. A number with no
     * contact is therefore queried only once per adapter.
     */
    private HashMap nameCache = new HashMap();
    private HashMap photoCache = new HashMap();
    final IMSHistoryFragment fragment;

    public IMSHistoryAdapter(IMSHistoryFragment fragment) {
        super(fragment.getActivity(), null, false);
        this.fragment = fragment;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = fragment.getLayoutInflater(fragment.savedState).inflate(R.layout.ims_history_items, null);
        HistoryViewHolder holder = new HistoryViewHolder();

        holder.header = (TextView) view.findViewById(R.id.pcl_header);
        holder.selectCheckBox = (CheckBox) view.findViewById(R.id.item_select);
        holder.nameText = (TextView) view.findViewById(R.id.pcl_name);
        holder.typeIcon = (ImageView) view.findViewById(R.id.pcl_type);
        holder.numberText = (TextView) view.findViewById(R.id.pcl_number);
        holder.timeText = (TextView) view.findViewById(R.id.pcl_time);
        holder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
        holder.durationText = (TextView) view.findViewById(R.id.pcl_duration);
        holder.notificationText = (TextView) view.findViewById(R.id.notification);
        holder.contentLayout = (LinearLayout) view.findViewById(R.id.pcl_content);
        holder.headerLayout = (LinearLayout) view.findViewById(R.id.header);

        view.setTag(holder);

        return view;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        HistoryViewHolder holder = (HistoryViewHolder) view.getTag();
        fragment.firstVisiblePosition = fragment.historyList.getFirstVisiblePosition();

        // Remembered so the scroll position can be restored after the next page loads
        View firstChild = fragment.historyList.getChildAt(0);
        fragment.scrollOffset = (firstChild == null)
                ? 0 : firstChild.getTop();
        // The checkbox shows only in selection mode. Outside it, the check is also cleared.
        if (fragment.selectionMode) {
            holder.selectCheckBox.setVisibility(View.VISIBLE);
        } else {
            holder.selectCheckBox.setVisibility(View.GONE);
            holder.selectCheckBox.setChecked(false);
        }

        // Only binding the row at totalCount - 1 fires this. It keeps firing only until a load
        // leaves totalCount unchanged.
        if (cursor.getPosition() == fragment.totalCount - 1 && !fragment.loadComplete) {
            fragment.getLoaderManager().restartLoader(0, null, fragment);
        }

        String number = cursor.getString(cursor.getColumnIndex("number"));
        String text = cursor.getString(cursor.getColumnIndex("messagecontent"));
        int type = cursor.getInt(cursor.getColumnIndex("messagetype"));
        long date = cursor.getLong(cursor.getColumnIndex("date"));
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        String groupId = cursor.getString(cursor.getColumnIndex("groupid"));

        // The cursor is moved back one row to read the previous date. It must be returned to this
        // position before any later column reads.
        int position = cursor.getPosition();
        SimpleDateFormat headerFormat = new SimpleDateFormat("dd, MMM yyyy");
        String headerDateBefore = "";
        String headerDateAfter = headerFormat.format(cursor.getLong(cursor.getColumnIndex("date")));
        // The first row has no previous row, so its header always shows.
        if (cursor.moveToPosition(position - 1)) {
            long beforeDate = cursor.getLong(cursor.getColumnIndex("date"));
            headerDateBefore = headerFormat.format(beforeDate);
        }

        cursor.moveToPosition(position);
        boolean showHeader = true;
        // Two adjacent rows that format to the same day share one header, shown above the first of
        // them.
        if (!headerDateBefore.equalsIgnoreCase("") && headerDateAfter.equalsIgnoreCase(headerDateBefore)) {
            showHeader = false;
        }

        if (showHeader) {
            holder.headerLayout.setVisibility(View.VISIBLE);
            SimpleDateFormat format = new SimpleDateFormat("dd, MMM yyyy");
            String headerString = format.format(Long.valueOf(date));
            String todayDate = format.format(new Date());
            // Yesterday is now minus 24 hours, formatted to a day. Labels compare day strings, not
            // exact times.
            String yesterdayDate = format.format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS));
            if (headerString.equals(todayDate)) {
                headerString = fragment.getString(R.string.today);
            } else if (headerString.equals(yesterdayDate)) {
                headerString = fragment.getString(R.string.yesterday);
            }
            holder.header.setText(headerString);
        } else {
            holder.headerLayout.setVisibility(View.GONE);
        }

        holder.groupId = groupId;
        // Selection is matched on groupId, not on the row _id.
        if (fragment.selectedIds.contains(groupId)) {
            holder.selectCheckBox.setChecked(true);
        } else {
            holder.selectCheckBox.setChecked(false);
        }

        holder.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(date)));

        // Types 1 and 2 both show the incoming icon and type 0 the outgoing one. Other values
        // leave the icon unchanged.
        if (type == 1) {
            holder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
        } else if (type == 0) {
            holder.typeIcon.setBackgroundResource(R.drawable.ims_outgoing);
        } else if (type == 2) {
            holder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
        }

        String name = "";
        if (!nameCache.containsKey(number)) {
            name = ContactUtils.getContactName(fragment.getActivity(), number);
            nameCache.put(number, name);
        } else {
            name = (String) nameCache.get(number);
        }

        // Group rows take their name and member count from CallLogManager and ignore the contact
        // name. A non-group row with no contact name shows the number, labelled unknown.
        if (groupId != null) {
            holder.nameText.setText(CallLogManager.getInstance(fragment.getActivity()).getGroupName(groupId));
            holder.numberText.setText(CallLogManager.getInstance(fragment.getActivity())
                    .getGroupMembers(groupId).length + " Participants");
        } else if (name == null || name.equals("")) {
            holder.nameText.setText(number);
            holder.numberText.setText(fragment.getString(R.string.unknown));
        } else {
            holder.nameText.setText(name);
            holder.numberText.setText(number);
        }

        Bitmap bmp = null;
        if (!photoCache.containsKey(number)) {
            bmp = ContactUtils.getContactPhoto(fragment.getActivity(), number);
            photoCache.put(number, bmp);
        } else {
            bmp = (Bitmap) photoCache.get(number);
        }

        // Group rows always show the group icon, even when a photo is cached for the number.
        if (groupId != null) {
            holder.contactImage.setImageResource(R.drawable.ic_action_group);
        } else if (bmp == null) {
            holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
        } else {
            holder.contactImage.setImageBitmap(bmp);
        }


        holder.durationText.setText(TextFormatUtils.formatMessage(context, text));

        int unreadCount;
        // Unread counts are looked up per number for single chats and per group otherwise.
        if (groupId == null) {
            unreadCount = CallLogManager.getInstance(fragment.getActivity()).getUnreadCount(number);
        } else {
            unreadCount = CallLogManager.getInstance(fragment.getActivity()).getGroupUnreadCount(groupId);
        }

        if (unreadCount > 0) {
            holder.notificationText.setVisibility(View.VISIBLE);
            holder.notificationText.setText(String.valueOf(unreadCount));
        } else {
            holder.notificationText.setVisibility(View.GONE);
        }

        // New listeners are made on every bind so they carry this row's id, groupId and number
        // rather than a recycled row's.
        holder.contentLayout.setOnClickListener(new ConversationClickListener(this, id, groupId, number));
        holder.selectCheckBox.setOnCheckedChangeListener(new SelectionChangeListener(this));
    }
}
