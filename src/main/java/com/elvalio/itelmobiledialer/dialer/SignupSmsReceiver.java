/*
 * Handles two kinds of broadcast for SignupActivity: incoming SMS, and app intents that carry a
 * requesttype extra. When an SMS comes from a sender equal to the signup_sms_token string, its
 * body is saved as TEMP_PIN in the activity's preferences, PinReceivedRunnable is posted, and the
 * registering state is shown. The request types success, sms_ack, pin_received and failed each
 * update the activity's signup state; any other value is ignored.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.widget.Toast;

import com.elvalio.mobiledialer.future_technologies.future.R;

final class SignupSmsReceiver extends BroadcastReceiver
{
	final SignupActivity activity;
	
	SignupSmsReceiver(SignupActivity activity)
	{
		this.activity = activity;
	}
	
	public final void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED"))
		{
			Bundle extras = intent.getExtras();
			if (extras != null)
			{
				Object[] data = (Object[]) extras.get("pdus");
				// Only the first PDU is decoded, so a message split across several PDUs yields
				// only its first part.
				SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) data[0]);
				
				String message = smsMessage.getMessageBody();
				String sender = smsMessage.getOriginatingAddress();
				String signup_sms_token = activity.getString(R.string.signup_sms_token);
				
				if (sender.equalsIgnoreCase(signup_sms_token))
				{
					Toast.makeText(activity, sender + ":" + message, Toast.LENGTH_LONG).show();
					// commit writes synchronously, so TEMP_PIN is stored before the posted
					// PinReceivedRunnable runs.
					activity.preferences.edit().putString("TEMP_PIN", message).commit();
					// The Handler is created on the thread running onReceive, so the runnable runs
					// on that thread's looper after onReceive returns.
					new Handler().post(new PinReceivedRunnable(activity));
					SignupActivity.showRegistering(activity);
				}
			}
		}
		else if (intent.getAction() == "com.elvalio.itelmobiledialer.signupintent")
		{
			Bundle bundle = intent.getExtras();
			if (bundle != null)
			{
				String requestType = bundle.getString("requesttype");
				if (requestType.equalsIgnoreCase("success"))
				{
					SignupActivity.showRegistering(activity);
					// On success the signup is marked done and the flag is set before
					// onSignupCompleted and finish run.
					SignupActivity.markSignupDone(activity);
					Toast.makeText(activity, R.string.signup_success, Toast.LENGTH_LONG).show();
					activity.signupSuccessful = true;
					activity.onSignupCompleted();
					activity.finish();
				}
				else if (requestType.equalsIgnoreCase("sms_ack"))
				{
					SignupActivity.showSmsSent(activity);
				}
				else if (requestType.equalsIgnoreCase("pin_received"))
				{
					new Handler().post(new PinReceivedRunnable(activity));
					SignupActivity.showRegistering(activity);
				}
				else if (requestType.equalsIgnoreCase("failed"))
				{
					// A failure clears both the in-progress and success flags.
					activity.signupInProgress = false;
					activity.signupSuccessful = false;
				}
			}
		}
	}
}
