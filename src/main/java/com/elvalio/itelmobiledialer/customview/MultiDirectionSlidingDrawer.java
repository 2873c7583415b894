package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A drawer with a handle that slides its content open and closed.
 */
public class MultiDirectionSlidingDrawer extends FrameLayout { // GAP: calls
	OnDrawerOpenListener onDrawerOpenListener;
	OnDrawerCloseListener onDrawerCloseListener;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
		this.onDrawerOpenListener = listener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
		this.onDrawerCloseListener = listener;
	}

	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		void onDrawerClosed();
	}
}
