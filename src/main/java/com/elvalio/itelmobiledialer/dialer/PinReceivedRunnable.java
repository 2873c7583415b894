package com.elvalio.itelmobiledialer.dialer;

final class PinReceivedRunnable implements Runnable
{
	final SignupActivity activity;

	PinReceivedRunnable(SignupActivity activity, byte marker)
	{
		this.activity = activity;
	}

	public final void run()
	{
		// GAP: service
	}
}
