/*
 * Shows or hides every sibling of the handle view inside the handle's parent, with one opened flag
 * holding the state. onFinishInflate wires the handle's click and hides the siblings, so the
 * drawer starts closed. Each click flips the state and then calls the open or the close listener.
 * Both listeners must be set before the first tap, since onClick calls them directly.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elvalio.mobiledialer.future_technologies.future.R;

/**
 * A drawer with a handle (the view with id handle) that opens and closes its content: the views
 * beside the handle. It starts closed; a tap on the handle opens or closes it.
 */
public class MultiDirectionSlidingDrawer extends FrameLayout implements View.OnClickListener {
	OnDrawerOpenListener onDrawerOpenListener;
	OnDrawerCloseListener onDrawerCloseListener;
	private boolean opened;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findViewById(R.id.handle).setOnClickListener(this);
		show(false);
	}

	public void onClick(View handle) {
		// show runs first, so opened already holds the new state when the listener is chosen.
		show(!opened);
		if (opened) {
			onDrawerOpenListener.onDrawerOpened();
		} else {
			onDrawerCloseListener.onDrawerClosed();
		}
	}

	private void show(boolean open) {
		opened = open;
		View handle = findViewById(R.id.handle);
		// The siblings are found through the handle's parent, which need not be this layout.
		ViewGroup parent = (ViewGroup) handle.getParent();
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (parent.getChildAt(i) != handle) {
				parent.getChildAt(i).setVisibility(open ? View.VISIBLE : View.GONE);
			}
		}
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
