/*
 * Tracks a list's scroll state for its adapter. Rows read getScrollState to skip photos while the
 * list moves, and coming to rest triggers a rebind so the photos load.
 */
package com.elvalio.itelmobiledialer.util;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * A list's scroll listener that keeps the scroll state, so that rows skip their photos while the
 * list flings, and rebinds the rows once the list comes to rest.
 */
public final class ContactNumberFinder implements AbsListView.OnScrollListener {
	final BaseAdapter adapter;
	/**
	 * Starts idle, so rows bound before any scroll show their photos.
	 */
	private int scrollState = SCROLL_STATE_IDLE;

	public ContactNumberFinder(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		if (scrollState == SCROLL_STATE_IDLE) {
			// Rebinding every visible row when the list stops lets rows that skipped their photos
			// during the fling load them now.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public int getScrollState() {
		return scrollState;
	}
}
