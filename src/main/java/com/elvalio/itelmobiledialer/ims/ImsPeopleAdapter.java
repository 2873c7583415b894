/*
 * Fills contact rows for picking message recipients: the name or number, a presence icon and note,
 * an avatar, an unread badge and a checkbox. Which numbers are checked is kept in selectedNumbers
 * and restored on every bind. getSelectedNumbers hands out that same live list, so the activity
 * sees each change as it happens.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.CallLogManager;
import com.elvalio.itelmobiledialer.util.TextFormatUtils;
import com.elvalio.mobiledialer.future_technologies.future.R;

import java.util.ArrayList;

final class ImsPeopleAdapter extends android.support.v4.widget.CursorAdapter {
    final IMSPeopleSelectionActivity activity;
    /**
     * Holds the numbers of the checked rows; it survives view recycling because bindView reads the
     * check state from it.
     */
    ArrayList selectedNumbers = null;

    public ImsPeopleAdapter(IMSPeopleSelectionActivity activity) {
        super(activity, null, false);
        this.activity = activity;
        selectedNumbers = new ArrayList();
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        ContactRowHolder holder = (ContactRowHolder) view.getTag();
        String number = cursor.getString(cursor.getColumnIndex("number"));
        int status = cursor.getInt(cursor.getColumnIndex("presencestate"));
        String note = cursor.getString(cursor.getColumnIndex("presencenote"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        // A null or empty name falls back to showing the number.
        if (name == null || name.equals("")) {
            holder.nameText.setText(number);
        } else {
            holder.nameText.setText(name);
        }
        holder.statusText.setText(TextFormatUtils.format(context, note));
        // Presence codes: 1 is online, 2 busy and 3 away; 0 and any other value show offline.
        if (status == 1) {
            holder.stateIcon.setBackgroundResource(android.R.drawable.presence_online);
        } else if (status == 3) {
            holder.stateIcon.setBackgroundResource(android.R.drawable.presence_away);
        } else if (status == 2) {
            holder.stateIcon.setBackgroundResource(android.R.drawable.presence_busy);
        } else {
            holder.stateIcon.setBackgroundResource(android.R.drawable.presence_offline);
        }
        // A number listed in the activity's static reloadImageNumbers is loaded once with the flag
        // true and then removed, so later binds of that number pass false.
        if (IMSPeopleSelectionActivity.reloadImageNumbers.contains(number)) {
            this.activity.imageLoader.loadImage(number, holder.contactImage, true);
            IMSPeopleSelectionActivity.reloadImageNumbers.remove(number);
        } else {
            this.activity.imageLoader.loadImage(number, holder.contactImage, false);
        }
        // The unread count is fetched from CallLogManager on each bind; zero or less hides the
        // badge.
        int msgCount = CallLogManager.getInstance(this.activity).getUnreadCount(number);
        String countString = String.valueOf(msgCount);
        if (msgCount > 0) {
            holder.notificationText.setVisibility(View.VISIBLE);
            holder.notificationText.setText(countString);
        } else {
            holder.notificationText.setVisibility(View.GONE);
        }
        // A new click listener holding this row's holder is attached on each bind, replacing the
        // one from the row this view showed before.
        view.setOnClickListener(new PeopleRowClickListener(this, holder));
        // The check state is restored from selectedNumbers, because views are recycled across
        // rows; the previous row's listener is taken off first so that it does not fire.
        holder.checkBox.setOnCheckedChangeListener(null);
        if (this.selectedNumbers.contains(number)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        holder.checkBox.setOnCheckedChangeListener(new PeopleCheckListener(this, number));
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.ims_contact_selection_row, null);
        ContactRowHolder holder = new ContactRowHolder();
        holder.nameText = (TextView) v.findViewById(R.id.name);
        holder.stateIcon = (ImageView) v.findViewById(R.id.state);
        holder.statusText = (TextView) v.findViewById(R.id.status);
        holder.notificationText = (TextView) v.findViewById(R.id.notification);
        holder.contactImage = (ImageView) v.findViewById(R.id.contact_image);
        holder.checkBox = (CheckBox) v.findViewById(R.id.checkBoxSelection);
        v.setTag(holder);
        return v;
    }

    public final ArrayList getSelectedNumbers() {
        return this.selectedNumbers;
    }
}
