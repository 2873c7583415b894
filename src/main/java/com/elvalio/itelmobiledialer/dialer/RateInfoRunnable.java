/*
 * Sets the captured text on the info TextView of the given RateActivity when run, so whoever posts
 * it to a Handler controls which thread does the update.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.TextView;

import com.elvalio.mobiledialer.future_technologies.future.R;

final class RateInfoRunnable implements Runnable
{
	final RateActivity activity;
	final CharSequence text;
	
	RateInfoRunnable(RateActivity activity, CharSequence text)
	{
		this.activity = activity;
		this.text = text;
	}
	public final void run()
	{
		((TextView)activity.findViewById(R.id.info)).setText(text);
	}
}
