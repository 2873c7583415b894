/*
 * Caches the views of one contact row: name, state icon, status text, notification text, photo and
 * checkbox.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class ContactRowHolder {
    TextView nameText;
    ImageView stateIcon;
    TextView statusText;
    TextView notificationText;
    ImageView contactImage;
    CheckBox checkBox;
}
