/*
 * Holds one history row's views together with its number and group id; HistoryItemCheckListener
 * reads it as the row's tag to learn which conversation a check box belongs to.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class ImsHistoryHolder {
    TextView headerText;
    CheckBox selectBox;
    TextView nameText;
    ImageView typeIcon;
    TextView numberText;
    TextView timeText;
    ImageView contactImage;
    TextView durationText;
    TextView notificationText;
    LinearLayout contentLayout;
    LinearLayout headerLayout;
    String phoneNumber;
    String groupId;
}
