/*
 * Holds the data for one entry of the more grid: its icon, its shown title and its menuId.
 */
package com.elvalio.itelmobiledialer.dialer;

final class MorePageItem {
	int iconResId;
	String title;
	int menuId;
}
