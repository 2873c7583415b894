/*
 * Sets the captured text on the info TextView of the given AboutActivity when run, so whoever
 * posts it to a Handler controls which thread does the update.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.TextView;

import com.elvalio.mobiledialer.future_technologies.future.R;

final class AboutInfoRunnable implements Runnable
{
	final AboutActivity activity;
	final CharSequence text;
	
	AboutInfoRunnable(AboutActivity activity, CharSequence text)
	{
		this.activity = activity;
		this.text = text;
	}
	public final void run()
	{
		((TextView)activity.findViewById(R.id.info)).setText(text);
	}
}
