/*
 * Fills each row of a message-history list from a cursor: a date header, a selection checkbox, the
 * contact or group name, an avatar, the last message or a file-transfer state, and an unread
 * badge. newView inflates a row and stores an ImsHistoryHolder as its tag, and bindView reads that
 * holder back and fills it from the cursor's current row. The adapter shares state with its host
 * fragment. It creates the host's name and avatar caches, writes the list's scroll position into
 * the host, and reads the host's selection mode and selected numbers and ids. When the last
 * counted row is bound and loading is not complete, it asks the host's loader to load again.
 */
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

final class ImsHistoryAdapter extends android.support.v4.widget.CursorAdapter {
    final IMSHistoryFragment host;

    public ImsHistoryAdapter(IMSHistoryFragment host) {
        // The adapter starts with no cursor, so the list stays empty until one is swapped in;
        // false turns off automatic requery.
        super(host.getActivity(), null, false);
        this.host = host;
        // Both caches are keyed by phone number and are replaced whenever an adapter is built;
        // nothing here clears them, so a contact's name or picture is looked up once per adapter.
        host.nameCache = new HashMap();
        host.avatarCache = new HashMap();
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        ImsHistoryHolder holder = (ImsHistoryHolder) view.getTag();
        // The first visible position and the top offset of the first child are recorded on every
        // bind; with no child laid out, the offset is 0.
        this.host.firstVisiblePosition = this.host.historyList.getFirstVisiblePosition();
        View v = this.host.historyList.getChildAt(0);
        this.host.scrollOffset = v == null ? 0 : v.getTop();
        // The previous row's check listener is taken off so that restoring the check does not fire it.
        holder.selectBox.setOnCheckedChangeListener(null);
        if (this.host.selectionMode) {
            holder.selectBox.setVisibility(View.VISIBLE);
        } else {
            holder.selectBox.setVisibility(View.GONE);
            holder.selectBox.setChecked(false);
        }
        // Paging: with totalCount 20, binding position 19 restarts loader 0 with the host as
        // callbacks, unless the host has flagged loading complete.
        if (cursor.getPosition() == this.host.totalCount - 1 && !this.host.loadComplete) {
            this.host.getLoaderManager().restartLoader(0, null, this.host);
        }
        String phoneNumber = cursor.getString(cursor.getColumnIndex("number"));
        String message = cursor.getString(cursor.getColumnIndex("messagecontent"));
        int type = cursor.getInt(cursor.getColumnIndex("messagetype"));
        long timestamp = cursor.getLong(cursor.getColumnIndex("date"));
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        String groupId = cursor.getString(cursor.getColumnIndex("groupid"));
        int status = cursor.getInt(cursor.getColumnIndex("deliverystatus"));
        int current = cursor.getPosition();
        // Every column is read before the cursor moves, so stepping to the row above cannot change
        // them. moveToPosition(-1) fails for the first row and leaves previousDate empty. The
        // cursor is then moved back so it stays on this row.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd, MMM yyyy");
        String rowDate = dateFormat.format(Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))));
        String previousDate = "";
        if (cursor.moveToPosition(current - 1)) {
            previousDate = dateFormat.format(Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))));
        }
        cursor.moveToPosition(current);
        boolean headerNeeded = true;
        // A header is shown for the first row, which has no previous row and so an empty
        // previousDate, and wherever the day differs from the row above.
        if (!previousDate.equalsIgnoreCase("") && rowDate.equalsIgnoreCase(previousDate)) {
            // For example, two rows both formatted as "05, Mar 2021" give no header on the second
            // row; a row on "04, Mar 2021" below it gets one.
            headerNeeded = false;
        }
        if (headerNeeded) {
            holder.headerLayout.setVisibility(View.VISIBLE);
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd, MMM yyyy");
            String date = dateFormat2.format(Long.valueOf(timestamp));
            // The label becomes the "today" string when the day matches the current date, or
            // "yesterday" when it matches the date 24 hours earlier; otherwise the formatted day
            // is shown.
            if (date.equals(dateFormat2.format(new Date()))) {
                date = this.host.getString(R.string.today);
            } else if (date.equals(dateFormat2.format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)))) {
                date = this.host.getString(R.string.yesterday);
            }
            holder.headerText.setText(date);
        } else {
            holder.headerLayout.setVisibility(View.GONE);
        }
        holder.phoneNumber = phoneNumber;
        holder.groupId = groupId;
        // A row is checked if its number is in selectedNumbers or its group id is in selectedIds.
        // A group row is therefore also checked when its number is selected.
        if (this.host.selectedNumbers.contains(phoneNumber) || this.host.selectedIds.contains(groupId)) {
            holder.selectBox.setChecked(true);
        } else {
            holder.selectBox.setChecked(false);
        }
        holder.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(timestamp)));
        // Types 1 and 2 both show the incoming icon and 0 shows outgoing. Any other type keeps the
        // icon already set on a recycled row.
        if (type == 1) {
            holder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
        } else if (type == 0) {
            holder.typeIcon.setBackgroundResource(R.drawable.ims_outgoing);
        } else if (type == 2) {
            holder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
        }
        Bitmap pic;
        String cachedName;
        // The lookup result is cached even when it is null or empty, so a number with no contact
        // is not looked up again and falls through to showing the raw number.
        if (!this.host.nameCache.containsKey(phoneNumber)) {
            cachedName = ContactUtils.getContactName(this.host.getActivity(), phoneNumber);
            this.host.nameCache.put(phoneNumber, cachedName);
        } else {
            cachedName = (String) this.host.nameCache.get(phoneNumber);
        }
        // Group rows ignore the contact name and show the group's name and member count from
        // CallLogManager.
        if (groupId != null) {
            holder.nameText.setText(CallLogManager.getInstance(this.host.getActivity()).getGroupName(groupId));
            holder.numberText.setText(CallLogManager.getInstance(this.host.getActivity()).getGroupMembers(groupId).length + " Participants");
        } else if (cachedName == null || cachedName.equals("")) {
            holder.nameText.setText(phoneNumber);
            holder.numberText.setText(this.host.getString(R.string.unknown));
        } else {
            holder.nameText.setText(cachedName);
            holder.numberText.setText(phoneNumber);
        }
        // The avatar is decoded at 96 by 96 and cached per number, null included. Group rows still
        // load and cache it but show the group icon instead.
        if (!this.host.avatarCache.containsKey(phoneNumber)) {
            pic = ProfilePictureHelper.loadBitmap(context, phoneNumber, 96, 96);
            this.host.avatarCache.put(phoneNumber, pic);
        } else {
            pic = (Bitmap) this.host.avatarCache.get(phoneNumber);
        }
        if (groupId != null) {
            holder.contactImage.setImageResource(R.drawable.ic_action_group);
        } else if (pic == null) {
            holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
        } else {
            holder.contactImage.setImageBitmap(pic);
        }
        TextView dur = holder.durationText;
        // Messages prefixed "[file]:" show transfer state instead of text. 200 means success and
        // 404 means failure. Any other code, 1000 among them, shows ongoing.
        if (message.startsWith("[file]:")) {
            // Outgoing (type 0) and incoming (type 1) transfers use different strings; a file row
            // of any other type leaves the text from a recycled row.
            if (type == 0) {
                switch (status) {
                    case 404:
                        dur.setText(R.string.ft_sending_failed);
                        break;
                    case 200:
                        dur.setText(R.string.ft_sending_successful);
                        break;
                    default:
                        dur.setText(R.string.ft_sending_ongoing);
                        break;
                }
            } else if (type == 1) {
                // For incoming files, 1000 and any code other than 200 or 404 both read as
                // ongoing.
                if (status == 200) {
                    dur.setText(R.string.ft_receiving_sucessful);
                } else if (status == 1000) {
                    dur.setText(R.string.ft_receiving_ongoing);
                } else if (status == 404) {
                    dur.setText(R.string.ft_receiving_failed);
                } else {
                    dur.setText(R.string.ft_receiving_ongoing);
                }
            }
        } else {
            // Ordinary messages show their formatted text in durationText.
            dur.setText(TextFormatUtils.format(this.host.getActivity(), message));
        }
        int notificationNumber;
        // The unread count is queried on every bind, per number for one-to-one rows and per group
        // id for group rows.
        if (groupId == null) {
            notificationNumber = CallLogManager.getInstance(this.host.getActivity()).getUnreadCount(phoneNumber);
        } else {
            notificationNumber = CallLogManager.getInstance(this.host.getActivity()).getGroupUnreadCount(groupId);
        }
        if (notificationNumber > 0) {
            holder.notificationText.setVisibility(View.VISIBLE);
            holder.notificationText.setText(String.valueOf(notificationNumber));
        } else {
            holder.notificationText.setVisibility(View.GONE);
        }
        // New listeners are attached last, after the check state has been set, so the setChecked
        // calls above never reach them.
        holder.contentLayout.setOnClickListener(new HistoryItemClickListener(this, id, groupId, phoneNumber));
        holder.selectBox.setOnCheckedChangeListener(new HistoryItemCheckListener(this, groupId));
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The row is inflated without a parent, so the root's layout_ attributes in the XML are
        // not applied.
        View v = this.host.getLayoutInflater(this.host.savedState).inflate(R.layout.ims_history_items, null);
        ImsHistoryHolder holder = new ImsHistoryHolder();
        holder.headerText = (TextView) v.findViewById(R.id.pcl_header);
        holder.selectBox = (CheckBox) v.findViewById(R.id.item_select);
        holder.nameText = (TextView) v.findViewById(R.id.pcl_name);
        holder.typeIcon = (ImageView) v.findViewById(R.id.pcl_type);
        holder.numberText = (TextView) v.findViewById(R.id.pcl_number);
        holder.timeText = (TextView) v.findViewById(R.id.pcl_time);
        holder.contactImage = (ImageView) v.findViewById(R.id.contact_image);
        holder.durationText = (TextView) v.findViewById(R.id.pcl_duration);
        holder.notificationText = (TextView) v.findViewById(R.id.notification);
        holder.contentLayout = (LinearLayout) v.findViewById(R.id.pcl_content);
        holder.headerLayout = (LinearLayout) v.findViewById(R.id.header);
        v.setTag(holder);
        return v;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each position instead of assuming every
        // row is enabled.
        return false;
    }
}
