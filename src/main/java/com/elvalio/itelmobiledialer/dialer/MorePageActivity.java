/*
 * Builds the more tab as a three-column grid of six entries and hands the list to MorePageAdapter.
 * Each entry pairs the string resource at one index of titles with the icon at the same index. It
 * keeps that string resource id as its menuId, so an entry is identified by that id and not by its
 * position in the grid.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;

import com.elvalio.mobiledialer.future_technologies.future.R;

import java.util.ArrayList;

/**
 * The more tab: a grid of items, each opening its screen. An item's menuId is its title.
 */
public class MorePageActivity extends Activity {
	static final int COLUMNS = 3;
	int itemSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// titles and icons are read with the same index i, so the two arrays must keep the same
		// length and order.
		int[] titles = {R.string.about, R.string.rates, R.string.invite_friends, R.string.status, R.string.sms, R.string.top_up};
		int[] icons = {android.R.drawable.ic_menu_info_details, android.R.drawable.ic_menu_agenda,
				android.R.drawable.ic_menu_share, android.R.drawable.ic_menu_myplaces, android.R.drawable.ic_menu_send,
				android.R.drawable.ic_menu_add};
		ArrayList<MorePageItem> items = new ArrayList<MorePageItem>();
		for (int i = 0; i < titles.length; i++) {
			MorePageItem item = new MorePageItem();
			item.iconResId = icons[i];
			item.title = getString(titles[i]);
			item.menuId = titles[i];
			items.add(item);
		}
		// This is the width in pixels of one column: a 1080-pixel-wide screen gives 1080 / 3 =
		// 360, and integer division drops any remainder.
		itemSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;
		GridView grid = new GridView(this);
		grid.setNumColumns(COLUMNS);
		grid.setAdapter(new MorePageAdapter(this, items));
		setContentView(grid);
	}
}
