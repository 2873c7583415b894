/*
 * Supplies square menu tiles, each showing an icon and a label taken from one MorePageItem in the
 * list it was given. Tile size comes from the activity's itemSize, and rows are recycled through a
 * MorePageViewHolder stored in each view's tag.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.mobiledialer.future_technologies.future.R;

import java.util.ArrayList;

final class MorePageAdapter extends BaseAdapter {
    final MorePageActivity activity;
	/**
	 * Every element must be a MorePageItem, or the cast in getItemAt throws.
	 */
	private ArrayList items;

	public MorePageAdapter(MorePageActivity morePageActivity, ArrayList array) {
		super();
	    activity = morePageActivity;
		items = array;

	}

	private MorePageItem getItemAt(int index) {
		return (MorePageItem) items.get(index);
	}

	public final int getCount() {
		return items.size();
	}

	public final Object getItem(int index) {
		return getItemAt(index);
	}

	public final long getItemId(int index) {
		// The position doubles as the id, so ids are not stable if the list changes.
		return index;
	}

	public final View getView(int position, View v, ViewGroup parent) {
		MorePageViewHolder holder;
		if (v == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			v =  inflater.inflate(R.layout.morepage_item_layout, null);
			// Each tile is a square of itemSize by itemSize pixels.
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(activity.itemSize, activity.itemSize);
			v.setLayoutParams(layoutParams);
			holder = new MorePageViewHolder();
			
			holder.label = (TextView) v.findViewById(R.id.menu_icon_text);
			holder.icon = (ImageView) v.findViewById(R.id.menu_icon);
			// The icon takes the tile size minus half of it. Example: 101 - 50 = 51.
			int imageViewSize = activity.itemSize - activity.itemSize/2;
			LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(imageViewSize, imageViewSize);
			holder.icon.setLayoutParams(imageViewParams);
			v.setTag(holder);
		}

		else {
			// A recycled view reuses its holder, and only the contents below are rebound.
			holder = (MorePageViewHolder) v.getTag();	
		}

		holder.icon.setImageResource(getItemAt(position).iconResId);
		holder.label.setText(getItemAt(position).title);
		holder.menuId = getItemAt(position).menuId;
		// A new click listener is made on every call, so a recycled icon never keeps the old one.
		holder.icon.setOnClickListener(new MoreItemClickListener(this));

		return v;
	}
}
