/*
 * Runs the dialer's long-lived background service. It owns the SIP provider, the call-log
 * database, the media handler and a background HandlerThread whose ServiceHandler runs most posted
 * tasks. It talks to the activities almost entirely through in-process LocalBroadcastManager
 * intents that carry string keys. onCreate wires everything up in a fixed order, onDestroy undoes
 * those registrations, and onStartCommand reacts to pause and push extras. placeCall routes each
 * call to VoIP or call-through using stun flags and the user's per-network preferences, while
 * static fields such as instance and the SIPProvider flags are shared with other classes.
 */
package com.elvalio.itelmobiledialer.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.calllog.CallLogObserver;
import com.elvalio.itelmobiledialer.database.CallLogManager;
import com.elvalio.itelmobiledialer.database.CallThroughState;
import com.elvalio.itelmobiledialer.database.MessageRecord;
import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.dialer.SignupActivity;
import com.elvalio.itelmobiledialer.dialer.SignupActivityWithSMS;
import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.itelmobiledialer.media.MediaHandler;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunInfo;
import com.elvalio.itelmobiledialer.sms.NewSMSActivity;
import com.elvalio.itelmobiledialer.topup.TopUpManager;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.util.DialNumberFormatter;
import com.elvalio.itelmobiledialer.util.FileUtils;
import com.elvalio.itelmobiledialer.util.NotificationHelper;
import com.elvalio.itelmobiledialer.util.ServiceConfig;
import com.elvalio.itelmobiledialer.video.IncomingVideoCallAcitivity;
import com.elvalio.itelmobiledialer.video.OutgoingVideoCallerAcitivity;
import com.elvalio.itelmobiledialer.video.VideoCallSupport;
import com.elvalio.mobiledialer.future_technologies.future.R;

import java.util.ArrayList;
import java.util.List;

public class DialerService extends Service {
	public static volatile boolean autoRegister = true;
	/**
	 * Shared monitor objects; nothing in this class synchronizes on them.
	 */
	public static Object callLock = new Object();
	public static Object messageLock = new Object();
	public static boolean callThroughActive = false;
	public static String appVersion;
	public static volatile ServiceConfig config;
	public static boolean directDial = true;
	public static volatile boolean registering = false;
	public static volatile boolean serviceRunning = false;
	/**
	 * volatile only makes a swap of the list reference visible across threads; it does nothing for
	 * access to the list's contents.
	 */
	public static volatile List pendingMessages = new ArrayList();
	public static boolean signupDone = false;
	public static boolean signupPending = false;
	static boolean refreshPending = false;
	// 本类的实例
	static DialerService instance = null;
	/**
	 * Built with a reference to this service and returned by onBind for every binding.
	 */
	private final IBinder binder = new LocalBinder(this);

	boolean stunProcessed = false;
	SharedPreferences preferences;
	StunInfo stunInfo;
	SIPProvider sipProvider;
	CallLogManager database;
	/**
	 * Null until onCreate starts the HandlerThread; every post and send method below dereferences
	 * it, so none of them may run before onCreate.
	 */
	ServiceHandler serviceHandler = null;
	/**
	 * These receivers, tasks and observers are built with this service when the fields are
	 * initialized, but the receivers and observers are only registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private PhoneStateMonitor phoneStateMonitor = new PhoneStateMonitor(this);
	private RegistrationTask registrationTask = new RegistrationTask(this);
	private ArrayList unusedList = null;
	private String operatorName;
	private String operatorWebsite;
	private NotificationHelper notificationHelper;
	AlarmManager alarmManager = null;
	/**
	 * Built in onCreate to restart this service with the stop_registration_and_unpublish extra;
	 * schedulePauseRegistration arms and cancels alarms with it.
	 */
	PendingIntent pauseIntent = null;
	BroadcastReceiver outgoingCallReceiver = new CallBroadcastReceiver(this);
	private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(
			this);
	Runnable reconnectTask = new ReconnectTask(this);
	Runnable refreshTask = new RefreshTask(this);
	Runnable retryTask = new RetryTask(this);
	Runnable stopTask = new StopTask(this);
	private MediaHandler mediaHandler;
	private BroadcastReceiver screenReceiver = new ScreenReceiver(this);

	private BroadcastReceiver dialerGuiReceiver = new DialerGuiReceiver(this);
	/**
	 * Filled by dialCallThrough and handed to the CallLogObserver in onCreate, so both work on the
	 * same object.
	 */
	private CallThroughState callThroughState = new CallThroughState();
	private ContentResolver resolver;
	long lastTime = 0;
	long lastTimeExtra = 0;
	long delayMs = 2000;
	private CallLogObserver callLogObserver;

	private final ContentObserver contactsObserver = new ContactsObserver(this);
	private BroadcastReceiver outgoingCallReceiverNew = new OutgoingCallReceiver(
			this);
	private BroadcastReceiver shutdownReceiver = new ShutdownReceiver(this);
	MessageNotifier messageNotifier = new MessageNotifier(this);
	private PowerManager.WakeLock cpuWakeLock;
	private WifiManager.WifiLock wifiLock;

	/**
	 * Synchronized on the service, so concurrent calls run one after the other; each call that
	 * passes the checks still starts its own RegistrationTask thread. The network check only
	 * applies while serviceRunning is false, so a running service goes on to the operator check
	 * even when offline.
	 */
	final synchronized void connectOrRegister() {
		if (!serviceRunning && !FileUtils.isNetworkAvailable(this)) {
			this.broadcastSplash("newtork_unavialble", "");
			return;
		} else {
			// An operator code shorter than two characters asks the splash screen for one instead
			// of registering; for example, an empty op_code has length 0 and stops here.
			if (getOpCode().length() < 2) {
				requestOperator();
				return;
			}
			(new Thread(registrationTask)).start();
		}
	}

	/**
	 * Called from onDestroy; the cleanup runs on its own thread, so onDestroy does not wait for
	 * it.
	 */
	final void startCleanup() {
		CleanupThread cleanupThread = new CleanupThread(this);
		cleanupThread.start();
	}

	/**
	 * An empty result means no access value is stored yet, and saveAccess relies on that to write
	 * only once.
	 */
	private String getAccess() {
		return this.preferences.getString("access", "");
	}

	// Chooses VoIP or call-through depending on the connection and the user's settings
	static void placeCall(DialerService service, String number, int callType) {
		// With no SIP provider callState stays 0, so the routing below still runs and can fall
		// back to call-through.
		int callState = 0;
		try {
			if (service.sipProvider != null) {
				callState = service.sipProvider.getCallState();
				// Stored before routing because dialOverVoip reads callType to choose the audio
				// call frame (0) or the video screen.
				service.sipProvider.callType = callType;
			}
			switch (callState) {
			case 0:
				// Operators with VOIP on and CALLTHROUGH off dial over VoIP whenever any network
				// is available.
				if (FileUtils.isNetworkAvailable(service)
						&& !SIPProvider.getStunInfo().CALLTHROUGH
						&& SIPProvider.getStunInfo().VOIP) {
					service.dialOverVoip(number);
					break;
				}
				if (SIPProvider.getStunInfo().CALLTHROUGH) {
					// && binds tighter than ||, so this reads as (provider exists and is not
					// registered) or no network; either case falls back to call-through.
					if (service.sipProvider != null && !SIPProvider.registered
							|| !FileUtils.isNetworkAvailable(service)) {
						service.dialCallThrough(number);
						break;
					}
					// getInt defaults to wifi_on_voip and g_on_voip, so an unset preference picks
					// VoIP. Example: CALLTHROUGH and VOIP both on, registered, on Wi-Fi, wifion
					// unset: the first test fails on CALLTHROUGH, the fallback test fails, and
					// this branch dials over VoIP.
					if (FileUtils.isWifiConnected(service)
							&& service.preferences.getInt("wifion", R.id.wifi_on_voip) == R.id.wifi_on_voip) {
						service.dialOverVoip(number);
						break;
					}
					if (FileUtils.isWifiConnected(service)
							&& service.preferences.getInt("wifion", R.id.wifi_on_voip) == R.id.wifi_on_call_through) {
						service.dialCallThrough(number);
						break;
					}
					if (FileUtils.isMobileDataConnected(service)
							&& service.preferences.getInt("gon", R.id.g_on_voip) == R.id.g_on_voip) {
						service.dialOverVoip(number);
						break;
					}
					// When the network is up but neither Wi-Fi nor mobile data is reported, no
					// branch fires and nothing is dialed; the same holds when stun allows neither
					// VOIP nor CALLTHROUGH.
					if (FileUtils.isMobileDataConnected(service)
							&& service.preferences.getInt("gon", R.id.g_on_voip) == R.id.g_on_call_through) {
						service.dialCallThrough(number);
					}
				}
				break;
			// Call state 1 hands the request to ActiveCallThread instead of placing a new call;
			// any other state ignores it.
			case 1:
				new ActiveCallThread(service).start();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does anything only when a provider exists and no call is in progress. The steps run in
	 * order: stop registration, reset state and unpublish, show the unregistered text with a blank
	 * balance, wait, clear the static flags, tell the splash and message screens to exit, wait
	 * again, then stop the service. The calling thread is blocked for 750 ms in total.
	 */
	static void pauseRegistration(DialerService service) {
		if (service.sipProvider != null && !SIPProvider.callInProgress) {
			Log.d("DialerService", "Pausing registration...");
			service.sipProvider.stopRegistration();
			service.sipProvider.setState(0);
			service.sipProvider.unpublish();
			service.updateRegistrationImage(false);
			service.updateDisplayStatus(service.getStatusText(2));
			service.updateBalance("");
			try {
				Thread.sleep(500L);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The flags are cleared only after the 500 ms pause, so during that window other code
			// still reads registered as true.
			SIPProvider.registered = false;
			SIPProvider.registering = false;
			Intent splashIntent = new Intent("splash_intent");
			splashIntent.putExtra("exit", "exit");
			LocalBroadcastManager.getInstance(service).sendBroadcast(splashIntent);
			Intent messageIntent = new Intent(
					"com.elvalio.itelmobiledialer.messageintent");
			messageIntent.putExtra("exit", "exit");
			LocalBroadcastManager.getInstance(service).sendBroadcast(messageIntent);
			try {
				Thread.sleep(250L);
			} catch (Exception e) {
				e.printStackTrace();
			}
			service.stopSelf();
		}
	}

	static void openChat(DialerService service, String number) {
		// stunInfo is assigned in onStunProcessed, so this assumes stun processing has already
		// run. With IM off, the toast shows even when the user is registered.
		if (!service.stunInfo.IM) {
			Toast.makeText(service, R.string.im_not_available,
					Toast.LENGTH_LONG).show();
			return;
		}
		if (!SIPProvider.registered) {
			Toast.makeText(service, R.string.dialer_not_registered,
					Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(service, SendMessageActivity.class);
			// The number is normalized against the user's own username before the chat screen gets
			// it.
			intent.putExtra("number",
					FileUtils.normalizeNumber(number, service.getUsername()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			service.startActivity(intent);
		}
	}

	static void openSms(DialerService service, String number) {
		// There are three outcomes: not registered gives a toast; an SMS server port of 0 gives
		// the missing-SMS prompt; otherwise the composer opens. With no provider or no SMS server
		// address, nothing happens at all.
		if (!SIPProvider.registered) {
			Toast.makeText(service, R.string.dialer_not_registered,
					Toast.LENGTH_LONG).show();
		} else if (service.sipProvider != null
				&& service.sipProvider.smsServerAddress != null) {
			if (service.sipProvider.smsServerAddress.getPort() == 0) {
				Toast.makeText(service,
						service.getText(R.string.sms_missing_prompt),
						Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(service, NewSMSActivity.class);
				intent.putExtra("to1", number);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				service.startActivity(intent);
			}
		}
	}

	/**
	 * Each broadcast helper wraps one key/value string pair in a broadcast on a fixed action.
	 * LocalBroadcastManager only delivers inside this app's process, so receivers must register
	 * the exact same action string.
	 */
	private void broadcastDialpad(String key, String value) {
		Intent intent = new Intent("com.elvalio.dialer.dialpad_intent_filter");
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void broadcastDialer(String key, String value) {
		Intent intent = new Intent("com.elvalio.dialer.broadcastfromdialer");
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void broadcastMessage(String key, String value) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent");
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	static void startSync(DialerService service) {
		new SyncThread(service).start();
	}

	private void broadcastSignup(String key, String value) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.signupintent");
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	static void refreshBalance(DialerService service) {
		// Clears the shown balance first, so no stale value stays on screen while a new balance is
		// requested.
		service.updateBalance("");
		if (service.sipProvider != null) {
			service.sipProvider.requestBalance();
		}
	}

	private void broadcastSplash(String key, String value) {
		Intent intent = new Intent("splash_intent");
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Taken from serviceHandler's message pool, so this needs onCreate to have run.
	 */
	public final Message obtainHandlerMessage() {
		return this.serviceHandler.obtainMessage();
	}

	public final void notifyVideoAccept(int statusCode) {
		// The code travels as a string extra; for example, 200 is sent as "200".
		this.broadcastDialer("video_accept", String.valueOf(statusCode));
	}

	/**
	 * The SIP call starts on its own CallThread while the screen opens at once on the calling
	 * thread. With no provider, only the thread starts and no screen opens. callType 0 opens the
	 * audio call frame; any other value opens the outgoing video screen with the current codec as
	 * a string.
	 */
	final void dialOverVoip(String number) {
		Log.i("MobileDialer", number);
		CallThread callThreadTask = new CallThread(this, number);
		callThreadTask.start();
		if (this.sipProvider != null) {
			if (this.sipProvider.callType == 0) {
				this.startCallFrame("outgoing", number);
			} else {
				this.startVideoCall("outgoing", number,
						"" + SIPProvider.getVideoCodec());
			}
		}
	}

	/**
	 * Does nothing unless stun allows call-through. It records number, time and type 3 in the
	 * state shared with the call-log observer, marks call-through active and clears directDial. It
	 * then fires the system CALL intent 300 ms later on the service handler, with the number
	 * rewritten by DialNumberFormatter from the stored preferences.
	 */
	final void dialCallThrough(String number) {
		if (this.stunInfo.CALLTHROUGH) {
			this.callThroughState.number = number;
			this.callThroughState.time = System.currentTimeMillis();
			this.callThroughState.type = 3;
			callThroughActive = true;
			directDial = false;
			Intent intent = new Intent("android.intent.action.CALL");
			Uri uri = Uri.parse("tel:" +
				DialNumberFormatter.format(number, preferences));
			// Sent before the CALL intent is scheduled; the receiver for this action is registered
			// in onCreate.
			sendBroadcast(new Intent(
					"com.elvalio.itelmobiledialer.outgoingcall"));
			intent.setData(uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.serviceHandler.postDelayed(new DelayedCallTask(this, intent),
					300L);
		}
	}

	public final void sendHandlerMessage(Message message) {
		// Null messages are dropped without notice.
		if (message != null) {
			this.serviceHandler.sendMessage(message);
		}
	}

	/**
	 * Saves an outgoing message as read, with direction 0 and status -1 until a delivery result
	 * arrives through updateMessageStatus, which matches it by callId. A non-empty groupId selects
	 * the group table.
	 */
	public final void storeOutgoingMessage(
			com.elvalio.itelmobiledialer.newMessaging.Message message,
			String content) {
		MessageRecord record = new MessageRecord();
		record.content = content;
		record.number = message.getUser();
		record.time = message.getTimeStamp();
		record.direction = 0;
		record.read = 1;
		record.status = -1;
		record.callId = message.getCallID();
		record.groupId = message.getGroupId();

		if (message.getGroupId().length() != 0) {
			// group type message
			this.database.insertGroupMessage(record);
		} else {
			// single type message
			this.database.insertMessage(record);
		}

	}

	public final void postToHandler(String xml) {
		// The XML is handled inside MessageTask on the service thread, not on the caller's thread.
		this.serviceHandler.post(new MessageTask(this, xml));
	}

	/**
	 * Writes the status, then may broadcast twice. status_changed goes out only when callId equals
	 * the open conversation's remoteNumber; changestatus goes out every time.
	 */
	public final void updateMessageStatus(String callId, int status,
			String groupId) {
		this.database.updateMessageStatus(callId, status, groupId);
		if (callId.equals(SendMessageActivity.remoteNumber)) {
			Intent intent = new Intent(
					"com.elvalio.itelmobiledialer.messageintent");
			intent.putExtra("status_changed", status);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}

		Intent intent = new Intent(
				"com.elvalio.itelmobiledialer.messageintent");
		intent.putExtra("changestatus", true);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

	}

	public final void onNewMessage(String callId,
			com.elvalio.itelmobiledialer.newMessaging.Message message) {

		// A group not yet in the database is first inserted from the message's name and members
		// with status 0, and the provider subscribes to it.
		if (message.getGroupId().length() != 0
				&& !this.database.groupExists(message.getGroupId())) {
			this.database.insertGroup(message.getGroupId(), message.getGroupName(),
					message.getGroupMembers(), 0);
			this.sipProvider.subscribeGroup(message.getGroupId());
		}

		// Set for every incoming message, whether or not the conversation is open.
		SendMessageActivity.pendingSend = true;

		// Incoming messages are stored with status 200 and direction 1.
		MessageRecord record = new MessageRecord();
		record.content = message.getMsgContent();
		record.number = message.getFromUser();
		record.status = 200;
		record.time = message.getTimeStamp();
		record.direction = 1;
		record.groupId = message.getGroupId();

		// already read if the conversation is open on screen
		if (SendMessageActivity.isResumed
				&& ((record.groupId.length() == 0 && record.number
						.equalsIgnoreCase(SendMessageActivity.remoteNumber)) || record.groupId
						.equalsIgnoreCase(SendMessageActivity.groupId))) {
			// Example: a one-to-one message from the number whose chat is resumed is stored as
			// read; the same message from any other number is stored unread.
			record.read = 1;
		} else {
			record.read = 0;
		}
		record.callId = callId;
		if (message.getGroupId().length() == 0) {
			this.database.insertMessage(record);
		} else {
			this.database.insertGroupMessage(record);
		}
		// After the message is stored, the splash screen is told to show the tab badge.
		this.broadcastSplash("show_tab_notification", "");
		// The posted Runnable takes no arguments, so the sender, text and group are set on the
		// notifier first.
		MessageNotifier.setPendingMessage(this.messageNotifier, record.number,
				record.content, record.groupId);
		this.serviceHandler.post(this.messageNotifier);
	}

	/**
	 * homekeyexit is reset to false before every call screen launch; commit writes it
	 * synchronously.
	 */
	public final void startCallFrame(String fromDialer, String number) {
		Intent intent = new Intent(this,
				CallFrameGUIActivity.class);
		intent.putExtra("from_dialer", fromDialer);
		intent.putExtra("number", number);
		intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.preferences.edit().putBoolean("homekeyexit", false).commit();
		this.startActivity(intent);
	}

	/**
	 * The incoming branch passes the codec type to its screen. The outgoing branch ignores it and,
	 * like startCallFrame, resets homekeyexit.
	 */
	public final void startVideoCall(String fromDialer, String number,
			String codecType) {
		if (fromDialer == "incoming") {
			Intent intent = new Intent(this, IncomingVideoCallAcitivity.class);
			intent.putExtra("from_dialer", fromDialer);
			intent.putExtra("number", number);
			intent.putExtra("codec_type", codecType);
			intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(intent);
		} else {
			Intent intent = new Intent(this, OutgoingVideoCallerAcitivity.class);
			intent.putExtra("from_dialer", fromDialer);
			intent.putExtra("number", number);
			intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.preferences.edit().putBoolean("homekeyexit", false).commit();
			this.startActivity(intent);
		}

	}

	/**
	 * Notifies the message screen by group id, then writes name, members, creation time and status
	 * to the database.
	 */
	public final void updateGroupInfo(String groupId, String groupName,
			String groupMembers, int createTime, int groupStatus) {
		Intent intent = new Intent(
				"com.elvalio.itelmobiledialer.messageintent");
		intent.putExtra("update_group_info", groupId);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

		this.database.updateGroup(groupId, groupName, groupMembers,
				createTime, groupStatus);
	}

	/**
	 * Inserts the group, then logs one event line: a creation note when the creator is this user,
	 * otherwise who added you. The contact name is used when found, the raw creator id otherwise;
	 * for example, an unknown creator 555 gives "555 has added you to the group".
	 */
	public final void groupCreated(String creator, String callId,
			String groupId, String groupName, String groupMembers,
			int groupStatus) {
		Intent intent = new Intent(
				"com.elvalio.itelmobiledialer.messageintent");
		intent.putExtra("com.elvalio.itelmobiledialer.message.group_created",
				groupId);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

		this.database.insertGroup(groupId, groupName, groupMembers,
				groupStatus);
		if (creator.equals(this.getUsername())) {
			this.database.insertGroupEvent(callId, groupId,
					"Group has been created");
		} else {
			String contactName = ContactUtils.getContactName(this, creator);
			String displayName = contactName != null ? contactName : creator;
			this.database.insertGroupEvent(callId, groupId, displayName
					+ " has added you to the group");
		}
	}

	/**
	 * Carries a boolean extra on the dialpad action, unlike the string-only helpers.
	 */
	public final void updateRegistrationImage(boolean registered) {
		Intent intent = new Intent("com.elvalio.dialer.dialpad_intent_filter");
		intent.putExtra(
				"com.elvalio.itelmobiledialer.message.update_registration_image",
				registered);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Maps the status codes used across the app to localized text, for example 2 for unregistered
	 * as pauseRegistration uses it. Any code outside 1 to 22 yields an empty string.
	 */
	public final String getStatusText(int status) {
		String text;
		switch (status) {
		case 1:
			text = getString(R.string.registering);
			break;
		case 2:
			text = getString(R.string.unregistered);
			break;
		case 3:
			text = getString(R.string.registered);
			break;
		case 4:
			text = getString(R.string.connected);
			break;
		case 5:
			text = getString(R.string.invalid_code);
			break;
		case 6:
			text = getString(R.string.incoming_call);
			break;
		case 7:
			text = getString(R.string.invalid_login);
			break;
		case 8:
			text = getString(R.string.call_progressing);
			break;
		case 9:
			text = getString(R.string.group_has_been_created);
			break;
		case 10:
			text = getString(R.string.someone_has_added_you_to_this_group);
			break;
		case 11:
			text = getString(R.string.you_have_left_the_group);
			break;
		case 12:
			text = getString(R.string.someone_has_added_someone_to_group);
			break;
		case 13:
			text = getString(R.string.you_have_changed_group_name);
			break;
		case 14:
			text = getString(R.string.someone_has_changed_group_name);
			break;
		case 15:
			text = getString(R.string.you_have_added_someone_to_this_group);
			break;
		case 16:
			text = getString(R.string.someone_has_removed_you_from_the_group);
			break;
		case 17:
			text = getString(R.string.you_left_the_group);
			break;
		case 18:
			text = getString(R.string.someone_left_group);
			break;
		case 19:
			text = getString(R.string.you_have_removed_someone_from_group);
			break;
		case 20:
			text = getString(R.string.someone_has_removed_someone_from_the_group);
			break;
		case 21:
			text = getString(R.string.balance_colon);
			break;
		case 22:
			text = getString(R.string.opcode);
			break;
		default:
			text = "";
		}

		return text;
	}

	/**
	 * Cancels any earlier alarm on the same PendingIntent first, so repeated calls leave only the
	 * latest pause pending. The alarm wakes the device 180000 ms (3 minutes) later on the
	 * elapsed-real-time clock. From KitKat on, setExact is used because plain set may be deferred.
	 * When the alarm fires, onStartCommand receives the stop_registration_and_unpublish extra.
	 */
	public final void schedulePauseRegistration() {
		if (this.alarmManager != null) {
			this.alarmManager.cancel(this.pauseIntent);
			Log.d("AlarmManager", "Registration cancelled");
		}
		if (this.alarmManager != null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				this.alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime() + 180000, this.pauseIntent);
			} else {
				this.alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime() + 180000, this.pauseIntent);
			}
			Log.d("DialerService", "PauseRegistration scheduled");
		}
	}

	public final void updateInfo(String message) {
		this.broadcastDialpad(
				"com.elvalio.itelmobiledialer.message.update_info", message);
	}

	public final void downloadProfilePic(String identity, String profilePicHash) {
		// Downloads only when the hash differs from the stored one; an equal hash means no work.
		// The download runs on the service handler.
		if (!profilePicHash.equals(this.database.getProfilePicHash(identity))) {
			Log.i("MobileDialer", "in downloaing pro pic");
			DownloadPicTask downloadPicTask = new DownloadPicTask(this, identity,
					profilePicHash);
			this.serviceHandler.post(downloadPicTask);
		}
	}

	public final void showNotification(String remoteUser, String tickerText,
			String groupId) {
		// no notification for the conversation currently on screen
		if (!SendMessageActivity.isResumed
				|| (groupId.length() != 0 || !remoteUser
						.equalsIgnoreCase(SendMessageActivity.remoteNumber))
				&& !groupId.equalsIgnoreCase(SendMessageActivity.groupId)) {
			this.notificationHelper = NotificationHelper
					.getInstance(this);
			this.notificationHelper.showMessageNotification(remoteUser,
					tickerText);
		}
	}

	public final void setMediaEnabled(boolean enabled) {
		this.mediaHandler.setEnabled(enabled);
	}

	/** Sends a video call's encoded frame with the call's media, on the service's thread. */
	public static void sendVideoFrame(final byte[] frame) {
		// Reads the static instance once, so the posted Runnable keeps that service. instance is
		// null before onCreate and after onDestroy.
		final DialerService service = instance;
		service.serviceHandler.post(new Runnable() {
			public void run() {
				service.mediaHandler.sendVideo(frame);
			}
		});
	}

	public final void startTopUp() {
		// The host comes from the SIP provider's switch address and the port from stun info, so
		// both must be set before this is called.
		final String username = this.getUsername();
		final String password = this.getPassword();
		final String ipAddress = this.sipProvider.switchAddress.getAddress().getHostAddress();
		final int port = this.stunInfo.mobileTopUpServerPort;
		TopUpManager.start(username, password, ipAddress, port);
	}

	public final void updateDisplayStatus(String status) {
		this.broadcastDialpad(
				"com.elvalio.itelmobiledialer.message.update_display_status",
				status);
	}

	/**
	 * Stores the username only when it is non-empty, always stores the pin under TEMP_PIN, and
	 * tells the signup screen the pin arrived. promotePinToPassword later copies TEMP_PIN into
	 * password.
	 */
	public final void savePin(String username, String pin) {
		if (username != null && username.length() != 0) {
			this.preferences.edit().putString("username", username).commit();
		}

		this.preferences.edit().putString("TEMP_PIN", pin).commit();
		this.broadcastSignup("requesttype", "pin_received");
	}

	public final void clearNumber() {
		this.broadcastDialpad(
				"com.elvalio.itelmobiledialer.message.update_number", "");
	}

	public final void updateBalance(String balance) {
		this.broadcastDialpad(
				"com.elvalio.itelmobiledialer.message.update_balance",
				balance);
		Log.d("DialerService", "called update blance: " + balance);

	}

	public final void stopMedia() {
		this.mediaHandler.stop();
	}

	public final void setNumber(String number) {
		this.broadcastDialpad(
				"com.elvalio.itelmobiledialer.message.update_number", number);
	}

	public final void updateOperatorWebsite() {
		this.broadcastDialpad(
				"com.elvalio.itelmobiledialer.message.update_operator_website",
				"");
	}

	public final void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public final void resetText() {
		this.broadcastDialpad(
				"com.elvalio.itelmobiledialer.message.reset_text", "");
	}

	public final void addContact(String phoneNumber) {
		// Skips empty numbers and the user's own number.
		if (phoneNumber.length() > 0 && !phoneNumber.equals(this.getUsername())) {
			this.database.addContact(phoneNumber);
		}
	}

	public final void requestOperator() {
		this.broadcastSplash("get_operator", "");
	}

	public final void showDisplayDuration(String duration) {
		this.broadcastDialer("display_duration", duration);
	}

	public final void promotePinToPassword() {
		String pin = this.preferences.getString("TEMP_PIN", "");
		// Moves the temporary pin saved by savePin into the password slot and reports success to
		// the signup screen.
		this.preferences.edit().putString("password", pin).commit();
		this.broadcastSignup("requesttype", "success");
	}

	public final void showDisplayStatus(String status) {
		this.broadcastDialer("display_status", status);
	}

	public final void signupFailed() {
		this.broadcastSignup("requesttype", "failed");
	}

	public final void postPresence(String presence) {
		// Dropped unless the provider's static presence flag is on; otherwise the task runs on the
		// service thread.
		if (SIPProvider.presenceEnabled) {
			PresenceTask presenceTask = new PresenceTask(this, presence);
			this.serviceHandler.post(presenceTask);
		}
	}

	public final void sendSmsAck() {
		this.broadcastSignup("requesttype", "sms_ack");
	}

	public final void showRateDuration(String message) {
		this.broadcastDialpad("rate_duration", message);
	}

	public final void stopDialogue() {
		this.broadcastDialer("stop_dialogue", "");

	}

	public final void saveAccess(String access) {
		// Only the first access value is written; once one is stored, this method never overwrites
		// it.
		if (this.getAccess().length() == 0) {
			this.preferences.edit().putString("access", access).commit();
		}
	}

	public final void callFinished() {
		this.broadcastDialer("call_finish", "Call End");
		// When the service was started by a push, ending the call clears that flag and stops the
		// service through the static instance.
		if (GCMMessageReceiver.startedByPush) {
			GCMMessageReceiver.startedByPush = false;
			DialerService.instance.stopSelf();
		}

	}

	public final void updateProfilePicHash(String profilePicHash) {
		// Posts a ProfilePicTask only when the hash changed, and stores the new hash at once,
		// before the task runs.
		if (!profilePicHash.equals(this.preferences.getString(
				"mypichash", ""))) {
			Log.i("MobileDialer", "in downloaing pro pic");
			ProfilePicTask profilePicTask = new ProfilePicTask(this);
			this.serviceHandler.post(profilePicTask);
			this.preferences.edit()
					.putString("mypichash", profilePicHash).commit();
		}
	}

	public final String getSwitchIp() {
		return this.preferences.getString("switch_ip", "0.0.0.0");
	}

	public final void updateGroupMembers(String callId) {
		this.broadcastMessage("update_group_members", callId);
	}

	public final void groupLeft(String callId) {
		this.broadcastMessage("group_left", callId);
	}

	public final byte[] getIvr() {
		// String.getBytes uses the platform default charset.
		return this.preferences
				.getString("ivr", "").getBytes();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return this.binder;
	}

	/**
	 * The order matters. instance is set before CallLogManager is fetched with it, and
	 * serviceHandler and preferences must exist before connectOrRegister, which reads op_code and
	 * may start registration. The pause PendingIntent uses FLAG_CANCEL_CURRENT, so each onCreate
	 * replaces any earlier one with the same request code.
	 */
	@Override
	public void onCreate() {
		mediaHandler = new MediaHandler(this);
		signupPending = false;
		this.notificationHelper = NotificationHelper.getInstance(this);
		this.notificationHelper.attach(this);
		DialerService.instance = this;
		StartupTask task = new StartupTask(this);
		task.initialize();
		try {
			// appVersion stays null if the package lookup fails.
			appVersion = getPackageManager().getPackageInfo(getPackageName(),0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		this.database = CallLogManager.getInstance(DialerService.instance);
		HandlerThread thread = new HandlerThread("ServiceStartArguments",
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		this.serviceHandler = new ServiceHandler(thread.getLooper());
		this.preferences = this.getSharedPreferences("MobileDialer",
				android.content.Context.MODE_PRIVATE);
		new InitTask(this).execute();
		this.alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);

		Intent stopIntent = new Intent(this, DialerService.class);

		stopIntent.putExtra("stop_registration_and_unpublish", "");

		pauseIntent = PendingIntent.getService(this, 9478, stopIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);

		((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE)).listen(
				this.phoneStateMonitor, PhoneStateListener.LISTEN_CALL_STATE);

		LocalBroadcastManager.getInstance(this).registerReceiver(
				this.dialerGuiReceiver,
				new IntentFilter(
						"com.elvalio.itelmobiledialer.dialerguiintent"));

		this.registerReceiver(this.outgoingCallReceiverNew, new IntentFilter(
				"android.intent.action.NEW_OUTGOING_CALL"));

		this.registerReceiver(this.outgoingCallReceiver, new IntentFilter(
				"com.elvalio.itelmobiledialer.outgoingcall"));

		this.registerReceiver(this.shutdownReceiver, new IntentFilter(
				"android.intent.action.ACTION_SHUTDOWN"));

		IntentFilter screenFilter = new IntentFilter(
				"android.intent.action.SCREEN_ON");
		screenFilter.addAction("android.intent.action.SCREEN_OFF");
		this.registerReceiver(this.screenReceiver, screenFilter);

		// Registered on the application context's resolver and notified for descendant URIs too.
		this.getApplicationContext().getContentResolver()
				.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
		this.connectOrRegister();

		this.resolver = this.getContentResolver();
		// new Handler() binds to the looper of the thread running onCreate, the main thread, so
		// call-log changes are handled there and not on serviceHandler.
		this.callLogObserver = new CallLogObserver(
				new Handler(), this, this.callThroughState);
		this.resolver.registerContentObserver(Uri.parse("content://call_log/calls"),
				true, this.callLogObserver);

		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		this.registerReceiver(this.connectivityReceiver, filter);

		PowerManager powerManager = (PowerManager) this
				.getSystemService(android.content.Context.POWER_SERVICE);

		// The partial wake lock keeps the CPU running with the screen off while the service lives.
		// A failure is only logged; onDestroy checks both null and isHeld before releasing.
		try {
			this.cpuWakeLock = powerManager.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK, "MobileDialer");
			this.cpuWakeLock.acquire();
		} catch (Exception e) {
			Log.e("MobileDialer", "CpuLock: ", e);
		}

		// The Wi-Fi lock keeps the radio in full mode; it fails and releases the same way as the
		// CPU lock.
		try {
			WifiManager wifiManager = (WifiManager) this
					.getSystemService(android.content.Context.WIFI_SERVICE);
			this.wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL,
					"MobileDialer");
			this.wifiLock.acquire();
		} catch (Exception e) {
			Log.e("MobileDialer", "WifiLock: ", e);
		}

		(new Thread(new MediaInitTask(this))).start();

		// Video support is checked once per service creation, and unsupported devices get the
		// toast each time the service is created.
		if (VideoCallSupport.isSupported()) {
			VideoCallSupport.enabled = true;
			VideoCallSupport.loadSettings(this.preferences);
		} else {
			VideoCallSupport.enabled = false;
			Toast.makeText(this, R.string.video_calling_is_not_supported,
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Reverses onCreate's registrations. unregisterReceiver throws IllegalArgumentException for a
	 * receiver that is not registered, so every receiver listed here must have been registered in
	 * onCreate. instance is cleared early, so DialerService.instance reads null during the rest of
	 * teardown.
	 */
	@Override
	public void onDestroy() {
		RootActivity.serviceDestroyed = true;
		DialerService.serviceRunning = false;
		this.stopForeground(true);
		this.resolver.unregisterContentObserver(this.callLogObserver);
		DialerService.instance = null;
		((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE)).listen(
				this.phoneStateMonitor, PhoneStateListener.LISTEN_NONE);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				this.dialerGuiReceiver);

		this.unregisterReceiver(this.connectivityReceiver);
		this.unregisterReceiver(this.outgoingCallReceiverNew);
		this.unregisterReceiver(this.shutdownReceiver);
		this.unregisterReceiver(this.outgoingCallReceiver);
		this.unregisterReceiver(this.screenReceiver);
		this.getApplicationContext().getContentResolver()
				.unregisterContentObserver(this.contactsObserver);

		if (this.wifiLock != null && this.wifiLock.isHeld()) {
			this.wifiLock.release();
		}

		if (this.cpuWakeLock != null && this.cpuWakeLock.isHeld()) {
			this.cpuWakeLock.release();
		}

		// Cleanup starts on its own thread after both locks are released.
		this.startCleanup();
		super.onDestroy();
	}

	/**
	 * Posts the alarm's stop request and push handling to the service handler, then schedules a
	 * pause three minutes out if no display is on. START_STICKY lets the system recreate the
	 * service after it is killed, with a null intent, which the first check allows for.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getExtras() != null) {
			if (intent.hasExtra("stop_registration_and_unpublish")) {
				StopRegistrationTask stopRegTask = new StopRegistrationTask(
						this);
				this.serviceHandler.post(stopRegTask);
			}

			if (intent.hasExtra("got_push")) {
				PushTask pushTask = new PushTask(this);
				this.serviceHandler.post(pushTask);
				GCMMessageReceiver.handlePush(intent);
			}
		}

		boolean screenOn = false;
		// From API 20, the screen counts as on if any display is not in STATE_OFF, so a dozing
		// display counts as on; older versions ask PowerManager.isScreenOn.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			DisplayManager displayManager = (DisplayManager) this
					.getSystemService(Context.DISPLAY_SERVICE);
			Display[] displays = displayManager.getDisplays();

			for (Display display : displays) {
				if (display.getState() != Display.STATE_OFF) {
					screenOn = true;
					break;
				}
			}
		} else {
			screenOn = ((PowerManager) this
					.getSystemService(Context.POWER_SERVICE)).isScreenOn();
		}
		if (!screenOn) {
			Log.d("DialerService", "Screen is off. scheduling PauseRegistration");
			this.schedulePauseRegistration();
		}

		return Service.START_STICKY;

	}

	public final int getSwitchPort() {
		// A missing value gives 0; a stored value that is not a number makes parseInt throw
		// NumberFormatException.
		return Integer.parseInt(this.preferences.getString("switch_port", "0"));
	}

	public final void groupJoined(String callId) {
		this.broadcastMessage("group_joined", callId);
	}

	public final String getUsername() {
		return this.preferences.getString("username", "");
	}

	public final void updateGroupName(String callId) {
		this.broadcastMessage("update_group_name", callId);
	}

	public final String getPassword() {
		return this.preferences.getString("password", "");
	}

	public final void postVersionUpdate(String url) {
		VersionUpdateTask updateTask = new VersionUpdateTask(this, url);
		this.serviceHandler.post(updateTask);
	}

	/** The SMS server has answered an SMS. */
	public final void smsSent(boolean sent) {
		// The result is handled on the service thread.
		this.serviceHandler.post(new SmsSentTask(this, sent));
	}

	public final String getPhone() {
		return this.preferences.getString("phone", "");
	}

	/**
	 * Rebuilds each failed one-to-one message from the date, messagecontent and callerid columns,
	 * with status reset to -1, and sends it again through the provider's messageSender. An error
	 * on one row is printed and the loop moves on; the cursor is closed afterwards. With no
	 * provider, rows are read but nothing is sent.
	 */
	public final void resendFailedMessages(String number) {
		Cursor cursor = this.database.getFailedMessages(number);

		if (cursor != null) {
			Log.d("DialerService", "Failed File Count for " + number + " is : "
					+ cursor.getCount());

			if (cursor.moveToFirst()) {
				do {
					try {
						MessageRecord msgRec = new MessageRecord();
						msgRec.time = cursor.getLong(cursor
								.getColumnIndex("date"));
						msgRec.number = number;
						msgRec.groupId = "";
						msgRec.read = 1;
						msgRec.content = cursor.getString(cursor
								.getColumnIndex("messagecontent"));
						msgRec.direction = 0;
						msgRec.callId = cursor.getString(cursor
								.getColumnIndex("callerid"));
						msgRec.status = -1;

						if (sipProvider != null) {
							sipProvider.messageSender.send(msgRec);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				} while (cursor.moveToNext());
			}
			cursor.close();
		}
	}

	public final String getOpCode() {
		return this.preferences.getString("op_code", "");
	}

	/**
	 * Caches stun info and the operator website. If no signup is pending and the username or
	 * password is empty, it marks signup pending and stops registration. The signup screen opens
	 * only when auto-provision and VoIP are both on: the SMS variant when the operator lists
	 * signup numbers, the plain one otherwise. Example: an empty password, both flags on and two
	 * signup numbers open SignupActivityWithSMS.
	 */
	public final void onStunProcessed() {
		boolean showSignUp = false;
		String username = this.getUsername();
		String password = this.getPassword();

		this.stunInfo = SIPProvider.getStunInfo();
		this.operatorWebsite = this.stunInfo.website;
		if (!signupPending
				&& (username == null || username.length() == 0
						|| password == null || password.length() == 0)) {

			if (this.stunInfo.AUTO_PROVISION && this.stunInfo.VOIP) {

				Intent intent = null;
				if (this.stunInfo.signupNumbers.size() > 0) {
					intent = new Intent(this,
							SignupActivityWithSMS.class);
				} else {
					intent = new Intent(this,
							SignupActivity.class);
				}

				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.startActivity(intent);
			}
			// Set even when no activity was opened, so later calls do not start signup again.
			signupPending = true;
			showSignUp = true;
		}
		if (showSignUp) {
			this.sipProvider.stopRegistration();
		}

		// The splash screen always gets the operator name and website; the dialer is then told
		// stun is done, and stunProcessed is set last.
		Intent intent = new Intent("splash_intent");
		intent.putExtra("operator_name", this.operatorName);
		intent.putExtra("operator_website", this.operatorWebsite);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		this.broadcastDialer("broadcast_message_stun_processed", "");
		this.stunProcessed = true;

	}

	public final String getGcmRegistrationId() {
		return this.preferences.getString("gcm_registration_id", "");
	}

	/**
	 * Reads the same key as getUsername.
	 */
	public final String getStoredUsername() {
		return this.preferences.getString("username", "");
	}

	/**
	 * Adds a system account named by the username, with the package name as its type, only when
	 * both credentials are non-empty. addAccountExplicitly returns false if the account already
	 * exists, and that result is ignored here.
	 */
	public final void addAccount() {
		if (!this.getUsername().equals("")
				&& !this.getPassword().equals("")) {
			Account account = new Account(this.getUsername(),
					this.getPackageName());
			AccountManager accountManager = AccountManager
					.get(this);
			accountManager.addAccountExplicitly(account,
					this.getPassword(), null);
		}
	}

	public final void postRegistrationTask() {
		AccountTask accountTask = new AccountTask(this);
		this.serviceHandler.post(accountTask);
	}

	public final void postUpdateTask() {
		UpdateTask updateTask = new UpdateTask(this);
		this.serviceHandler.post(updateTask);
	}
}
