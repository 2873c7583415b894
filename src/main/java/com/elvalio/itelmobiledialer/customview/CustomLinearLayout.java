/*
 * Builds and shows an alphabetic side index. createIndex scans a cursor column and records each
 * initial where it changes, uppercased, with # for a null or empty value. setIndex turns those
 * entries into stacked letters that share the height equally.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The contact list's side index: one equal-height row per initial letter.
 */
public class CustomLinearLayout extends LinearLayout {

	public CustomLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * One entry per initial of the column's values, in cursor order: {letter, first position}.
	 * The cursor is left before its first row.
	 */
	public static ArrayList createIndex(Cursor cursor, String column) {
		ArrayList entries = new ArrayList();
		int columnIndex = cursor.getColumnIndex(column);
		String previous = null;
		if (cursor.moveToFirst()) {
			do {
				String value = cursor.getString(columnIndex);
				String letter = value == null || value.length() == 0 ? "#"
						: value.substring(0, 1).toUpperCase();
				// An entry starts only where the initial changes, so the cursor should be sorted
				// by the column; e.g. apple, Berry, bean gives {A, 0} and {B, 1}.
				if (!letter.equals(previous)) {
					entries.add(new Object[] { letter, cursor.getPosition() });
					previous = letter;
				}
			} while (cursor.moveToNext());
		}
		// Reset so a caller's moveToNext loop starts again at the first row.
		cursor.moveToPosition(-1);
		return entries;
	}

	public void setIndex(ArrayList entries) {
		removeAllViews();
		for (Object entry : entries) {
			TextView letter = new TextView(getContext());
			letter.setText((String) ((Object[]) entry)[0]);
			letter.setGravity(Gravity.CENTER);
			// Height 0 with weight 1 splits the layout's height evenly among the letters.
			addView(letter, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}
}
