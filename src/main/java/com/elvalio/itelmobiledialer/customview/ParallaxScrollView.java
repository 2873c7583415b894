/*
 * A ScrollView that moves an optional image down by half of each scroll offset, so the image seems
 * to scroll at half speed.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * A scroll view whose image moves at half the scrolling speed.
 */
public class ParallaxScrollView extends ScrollView {
	private ImageView parallaxImage;

	public ParallaxScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParallaxImage(ImageView image) {
		this.parallaxImage = image;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With no image set, the view only scrolls.
		if (parallaxImage != null) {
			// t is the new vertical scroll offset in pixels: at 200 the image is pushed down 100,
			// so it drifts up 100 while the content moves 200.
			parallaxImage.setTranslationY(t / 2f);
		}
	}
}
