/*
 * Filled once when a row view is made and reused on every bind. id and showHeader change with each
 * bind, and the check listeners read id to find the row.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of one call-log row, kept in the row's tag.
 */
final class CallLogViewHolder {
    CheckBox selectBox;
    LinearLayout itemLayout;
    boolean showHeader;
    TextView headerText;
    TextView nameText;
    ImageView typeIcon;
    TextView numberText;
    TextView timeText;
    ImageView contactImage;
    LinearLayout headerLayout;
    TextView durationText;
    long id;
}
