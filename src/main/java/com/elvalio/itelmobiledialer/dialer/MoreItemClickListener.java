package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

final class MoreItemClickListener implements View.OnClickListener {
	final MorePageAdapter adapter;

	MoreItemClickListener(MorePageAdapter adapter) {
		this.adapter = adapter;
	}

	public final void onClick(View view) {
		// GAP: start
	}
}
