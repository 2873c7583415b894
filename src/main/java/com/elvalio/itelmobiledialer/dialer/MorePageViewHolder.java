/*
 * Caches one grid cell's label and icon views along with the entry's menuId.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.ImageView;
import android.widget.TextView;

final class MorePageViewHolder {
	TextView label;
	ImageView icon;
	int menuId;
}
