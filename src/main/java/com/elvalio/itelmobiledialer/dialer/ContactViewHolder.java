/*
 * Holds the views and state of one contact row; InviteCheckedChangeListener reads contactId from
 * the row's tag.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class ContactViewHolder {
    TextView name;
    CheckBox inviteCheck;
    ImageView photo;
    View row;
    boolean firstInSection;
    long contactId;
}
