/*
 * Binds cursor rows that hold display_name, _id and photo_id into invite rows, each with a name, a
 * checkbox and a photo. newView builds a ContactViewHolder once for each inflated row, and
 * bindView refills it for every cursor position, working out again whether the row starts a new
 * first-letter section. The selection list lives here and is handed out through
 * getSelectedContacts. Scroll state is read from the static
 * InviteFriendsActivity.contactNumberFinder, so that field must be assigned before any row is
 * bound.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.future_technologies.future.R;

import java.util.ArrayList;
import java.util.Locale;

final class ContactsCursorAdapter extends android.support.v4.widget.CursorAdapter {
    final InviteFriendsActivity activity;
    ArrayList selectedContacts = null;
    public ContactsCursorAdapter(InviteFriendsActivity activity) {
        // Starts with no cursor and with auto-requery off, so no rows appear until the fragment
        // swaps in a loader's cursor.
        super(activity, null, false);
        this.activity = activity;
        selectedContacts = new ArrayList();
    }
    /**
     * Compares the first letter of this row's name with the previous row's. It steps the cursor
     * back one row and then restores it, so the caller's position is unchanged. Example: previous
     * "anna" and current "Bob" compare "A" with "B", which gives true. On row 0,
     * moveToPosition(-1) fails, previousData stays empty, and the result is true.
     */
    private static boolean isFirstInSection(Cursor cursor)
    {
        int position = cursor.getPosition();
        String displayName = cursor.getString(cursor.getColumnIndex("display_name"));
        String previousData = "";
        if (cursor.moveToPosition(position - 1))
            previousData = cursor.getString(cursor.getColumnIndex("display_name"));
        cursor.moveToPosition(position);
        // An empty display_name on the current row would make substring(0, 1) throw; the loader's
        // selection already filters out empty names.
        return previousData.equalsIgnoreCase("") || !displayName.toUpperCase(Locale.ENGLISH).substring(0, 1).equalsIgnoreCase(previousData.toUpperCase().substring(0,1));
    }
    
    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent){
        View view = activity.getLayoutInflater().inflate(R.layout.invite_friends_row, null);
        ContactViewHolder holder = new ContactViewHolder();
        holder.name = ((TextView)view.findViewById(R.id.tvName));
        holder.inviteCheck = ((CheckBox) view.findViewById(R.id.invite));
        holder.photo = ((ImageView)view.findViewById(R.id.contact_image));
        holder.row = view;
        holder.firstInSection = isFirstInSection(cursor);
        view.setTag(holder);
        return view;
    }
    
    @Override
    public final boolean areAllItemsEnabled(){
        // Returning false makes the list ask isEnabled for each position instead of assuming every
        // row is enabled.
        return false;
    }
    
    @Override
    public final void bindView(View view, Context context, Cursor cursor){
        // With a null cursor the recycled view is left showing whatever it was last bound to.
        if(cursor != null)
        {
            boolean isFirstUnderThisSection = isFirstInSection(cursor);
            ContactViewHolder holder = ((ContactViewHolder) view.getTag());
            holder.firstInSection = isFirstUnderThisSection;
            String contactName = cursor.getString(cursor.getColumnIndex("display_name"));
            long contactId = cursor.getLong(cursor.getColumnIndex("_id"));
            String photoId = cursor.getString(cursor.getColumnIndex("photo_id"));
            // The id is kept on the holder so anything holding the row view can tell which contact
            // it shows.
            holder.contactId = contactId;
            holder.name.setText(contactName);
            // Rows are recycled, so both branches are needed; otherwise a reused row would keep
            // the previous contact's check state.
            if(selectedContacts.contains(contactId)){
                holder.inviteCheck.setChecked(true);
            }else{
                holder.inviteCheck.setChecked(false);
            }
            
            // A new listener object is attached on every bind and replaces the one from the row's
            // previous contact.
            holder.inviteCheck.setOnCheckedChangeListener(new InviteCheckedChangeListener(this));
            // Photos are decoded synchronously during bind, so while the list flings only the
            // placeholder is set.
            if(InviteFriendsActivity.contactNumberFinder.getScrollState() != AbsListView.OnScrollListener.SCROLL_STATE_FLING)
            {
                // A row with no photo_id gets the placeholder at once and skips the bitmap lookup.
                if(photoId == null){
                    holder.photo.setImageResource(R.drawable.pic_phonebook_no_image);
                }else{
                    holder.photo.setImageBitmap(ContactUtils.getPhotoBitmapCompat(InviteFriendsActivity.appContext, contactId));
                }
            }else{
                holder.photo.setImageResource(R.drawable.pic_phonebook_no_image);
            }
        }
    }
    
    /**
     * Returns the adapter's own list, not a copy, so callers see later check changes too.
     */
    public final ArrayList getSelectedContacts(){
       return selectedContacts;
    }
}
