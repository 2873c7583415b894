/*
 * Singleton SIP-style client over one UDP socket, bound by start to the current DialerService.
 * start opens a socket when none is open and starts a receive thread running run, which parses
 * each datagram and dispatches it. Registration goes PROVISION to the configured provisioning
 * address, then REGISTER to the switch address its reply names. Call state lives in state and
 * callId under the instance lock, moved by begin, connected and ended. The static flags share
 * registration and call status with the service's tasks and receivers.
 */
package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.elvalio.itelmobiledialer.database.CallLogManager;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.FileUtils;
import com.elvalio.itelmobiledialer.video.VideoCallSupport;
import com.elvalio.mobiledialer.future_technologies.future.R;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The app's one link to the switch: registration, calls, messages and presence. It sends
 * SipMessages over UDP and takes the switch's messages on its own thread: requests from the
 * switch go to onRequest, replies to onReply, each by its method.
 */
public final class SIPProvider implements Runnable {
	/**
	 * Static so service classes read them without the instance; volatile since the receive thread,
	 * the handler thread and the UI thread all touch them.
	 */
	public static volatile boolean registered = false;
	public static volatile boolean registering = false;
	public static volatile boolean callInProgress = false;
	public static volatile boolean presenceEnabled = false;
	/**
	 * Created lazily under getInstance's lock and kept for the process's life, across services.
	 */
	private static SIPProvider instance;
	/** The published states, in the order of the presence table's codes 1 to 4. */
	private static final List<String> PRESENCE_STATES = Arrays.asList("available", "busy", "away", "closed");
	/**
	 * provisioned swaps in a freshly built StunInfo rather than changing this one in place.
	 */
	static StunInfo stunInfo = new StunInfo();

	/**
	 * Both flags are set by provisioned, true only for a value of exactly "1".
	 */
	public boolean VIDEO = false;
	public boolean FILE_TRANSFER = false;
	public String profilePictureBaseUrl = "";
	/** Where files for transfer are posted; the answer is the address that serves them. */
	public String fileUrl = "";
	/**
	 * Both addresses are null until provisioned fills them in from the reply.
	 */
	public InetSocketAddress smsServerAddress;
	public InetSocketAddress switchAddress;
	/**
	 * 0 is audio. Outgoing calls use the last value set, and an incoming INVITE overwrites it with
	 * its Call-Type.
	 */
	public int callType = 0;
	public final MessageSender messageSender = new MessageSender(this);
	/** Where the call's RTP goes: the switch's media port for the call. */
	public volatile InetSocketAddress mediaAddress;

	DialerService service;
	private DatagramSocket socket;
	/**
	 * Incremented only inside the synchronized request, so every message gets a distinct CSeq
	 * number.
	 */
	private int cseq = 0;
	// 0 no call, 1 an incoming call ringing, 2 an outgoing call not yet answered, 3 connected
	int state = 0;
	// The call's Call-ID, null with no call; its INVITE, the other party and its times
	private volatile String callId;
	private SipMessage invite;
	private String remoteNumber;
	private boolean incoming;
	private long startTime;
	/**
	 * 0 means never connected; ended uses that to log a duration of 0 and, for incoming calls, a
	 * missed call. Volatile because the duration thread reads it.
	 */
	private volatile long connectTime;
	// Set by stopRegistration: no REGISTER goes out until register() is called again.
	private volatile boolean stopped = false;
	// The REGISTER in flight carries the sign-up PIN instead of the password.
	private volatile boolean withPin = false;

	private SIPProvider() {
	}

	public static synchronized SIPProvider getInstance() {
		if (instance == null) {
			instance = new SIPProvider();
		}
		return instance;
	}

	public static StunInfo getStunInfo() {
		return stunInfo;
	}

	/** The codec of this device's video calls, an index of VideoCallSupport's types. */
	public static int getVideoCodec() {
		return VideoCallSupport.getCodec();
	}

	public int getCallState() {
		return state;
	}

	/** The service's state at the switch; 0 is idle, with no call. */
	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Ties the provider to a newly created service, unregistered and with no call. The socket is
	 * opened on first use and again after close().
	 */
	public synchronized void start(DialerService service) {
		this.service = service;
		registered = false;
		registering = false;
		presenceEnabled = false;
		callId = null;
		setState(0);
		callInProgress = false;
		// A receive thread is started only with a new socket, so one loop runs per socket.
		if (socket == null || socket.isClosed()) {
			try {
				socket = new DatagramSocket();
			} catch (SocketException e) {
				// A socket that cannot open propagates as an unchecked exception into the
				// service's creation.
				throw new IllegalStateException(e);
			}
			new Thread(this, "SIPProvider").start();
		}
	}

	/** Closes the link, unless a newer service has taken it over. */
	public synchronized void close(DialerService owner) {
		// Compared by identity; CleanupThread passes its own service here.
		if (service == owner) {
			socket.close();
		}
	}

	/** Asks the provisioning server what the operator code grants; the reply goes on to register. */
	public void provision() {
		registering = true;
		service.updateDisplayStatus(service.getStatusText(1));
		// Goes to the provisioning address from config, since the switch address is only known
		// from this reply.
		send(request("PROVISION", service.getOpCode()), DialerService.config.provisioningAddress);
	}

	/** Registers the user; during sign-up, while no password is stored, with the PIN. */
	public void register() {
		stopped = false;
		registering = true;
		service.updateDisplayStatus(service.getStatusText(1));
		String password = service.getPassword();
		// An empty stored password means sign-up is under way: the TEMP_PIN preference stands in,
		// and withPin tells onReply how to treat the answer.
		withPin = password.length() == 0;
		if (withPin) {
			password = prefs().getString("TEMP_PIN", "");
		}
		// Expires 3600 here; stopRegistration sends Expires 0, whose reply onReply skips.
		send(request("REGISTER", service.getUsername()).set("Password", password)
				.set("Expires", 3600).set("Push-Id", service.getGcmRegistrationId()), switchAddress);
	}

	/** Stops keeping the registration and unregisters when registered. */
	public void stopRegistration() {
		// Set even when unregistered: provisioned checks it after onStunProcessed and skips its
		// own register.
		stopped = true;
		if (registered) {
			send(request("REGISTER", service.getUsername()).set("Password", service.getPassword())
					.set("Expires", 0), switchAddress);
		}
	}

	/** Places a call of callType (0 audio) to the number; the call screen follows it. */
	public synchronized void call(String number) {
		// When not registered, it shows "failed" and sends nothing; the call state is left as it
		// was.
		if (!registered) {
			service.showDisplayStatus("failed");
			return;
		}
		SipMessage request = request("INVITE", number).set("Call-Type", callType);
		// begin runs before send, so any reply, handled under the same lock, finds state 2 and the
		// new callId.
		begin(request, number, false, 2);
		send(request, switchAddress);
	}

	/**
	 * Records a new call the same way for both directions: the INVITE for later replies, its
	 * Call-ID, the other number, the start time and no connect time yet, then the given state.
	 */
	private void begin(SipMessage invite, String number, boolean incoming, int state) {
		this.invite = invite;
		this.callId = invite.get("Call-ID");
		this.remoteNumber = number;
		this.incoming = incoming;
		this.startTime = System.currentTimeMillis();
		this.connectTime = 0;
		setState(state);
		callInProgress = true;
	}

	/** Answers the incoming call that is ringing. */
	public synchronized void answer() {
		// Only a ringing incoming call is answered; the 200 is built from the stored INVITE so the
		// switch can match it.
		if (state == 1) {
			send(invite.reply(200, "OK"), switchAddress);
			connected();
		}
	}

	/** Declines a ringing call, cancels an unanswered one, or ends a connected one. */
	public synchronized void hangUp() {
		if (state == 1) {
			send(invite.reply(603, "Decline"), switchAddress);
		} else if (state == 2 || state == 3) {
			// State 2 has no answer yet, so CANCEL; state 3 is connected, so BYE. Both carry the
			// call's own Call-ID instead of the fresh one request made.
			send(request(state == 2 ? "CANCEL" : "BYE", remoteNumber).set("Call-ID", callId), switchAddress);
		}
		// Runs even with no call, where ended's null check makes it do nothing.
		ended(false);
	}

	public synchronized void sendDtmf(String digit) {
		// Digits are sent only on a connected call, as INFO with a Signal header; otherwise they
		// are dropped.
		if (state == 3) {
			send(request("INFO", remoteNumber).set("Call-ID", callId).set("Signal", digit), switchAddress);
		}
	}

	/** The audio starts; the screen shows the call as connected with its duration, once a second. */
	private void connected() {
		connectTime = System.currentTimeMillis();
		setState(3);
		service.showDisplayStatus("null");
		service.setMediaEnabled(true);
		// The thread keeps this call's id; once ended clears callId or a new call replaces it, the
		// check fails and the thread stops within a second.
		final String id = callId;
		new Thread("call duration") {
			public void run() {
				while (id.equals(callId)) {
					service.showDisplayStatus("connected");
					service.showDisplayDuration(FileUtils.formatDuration(System.currentTimeMillis() - connectTime));
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}.start();
	}

	/**
	 * The call is over: its audio stops and the call log keeps it (outgoing, incoming, or missed
	 * when an incoming call was never answered). A failed call's screen closes by itself.
	 */
	private synchronized void ended(boolean failed) {
		// A second BYE, a hangUp after the switch's CANCEL, or a failure after hang-up all stop
		// here, so each call is logged once.
		if (callId == null) {
			return;
		}
		// Unanswered calls log 0; a call connected at 10,000 ms and ended at 70,000 ms logs
		// 60,000.
		long duration = connectTime == 0 ? 0 : System.currentTimeMillis() - connectTime;
		// Type 0 for outgoing, 1 for an answered incoming call, 2 for an incoming one that never
		// connected.
		CallLogManager.getInstance(service).insertCallLog(remoteNumber, startTime, duration,
				!incoming ? 0 : connectTime == 0 ? 2 : 1);
		// Cleared before stopMedia and the screen updates, which also ends the duration thread's
		// loop.
		callId = null;
		setState(0);
		callInProgress = false;
		service.stopMedia();
		if (failed) {
			service.showDisplayStatus("failed");
		} else {
			service.callFinished();
		}
	}

	/**
	 * Tells the switch the user's state and note, and the numbers whose presence the user follows:
	 * the contacts of the presence table.
	 */
	public void publish(String status) {
		StringBuilder contacts = new StringBuilder();
		Cursor c = CallLogManager.getInstance(service).getPresenceList();
		while (c.moveToNext()) {
			// Column 1 of each presence row is joined with commas, e.g. rows a, b, c give "a,b,c";
			// an empty table gives an empty Contacts header.
			contacts.append(contacts.length() == 0 ? "" : ",").append(c.getString(1));
		}
		c.close();
		SipMessage publish = request("PUBLISH", service.getUsername()).set("Password", service.getPassword())
				.set("Status", status).set("Contacts", contacts);
		// The note travels in the body, not in a header.
		publish.body = prefs().getString("presence_note", "");
		send(publish, switchAddress);
	}

	/** Shows the user offline until the next registration publishes again. */
	public void unpublish() {
		// presenceEnabled is checked and cleared first, so repeated calls publish "closed" once
		// until a registration sets it again.
		if (presenceEnabled) {
			presenceEnabled = false;
			publish("closed");
		}
	}

	public void requestBalance() {
		send(request("BALANCE", service.getUsername()).set("Password", service.getPassword()),
				switchAddress);
	}

	/** Asks for a sign-up PIN for the phone number, sent back in the reply or by SMS (delivery "sms"). */
	public void requestPin(String number, String delivery) {
		send(request("SIGNUP", number).set("Op-Code", service.getOpCode()).set("Delivery", delivery),
				switchAddress);
	}

	public void checkVersion(String version) {
		send(request("VERSION", version), switchAddress);
	}

	/** Sends an SMS to the number through the operator's SMS server. */
	public void sendSms(String number, String text) {
		SipMessage sms = request("SMS", number).set("Password", service.getPassword());
		sms.body = text;
		// Goes to the SMS server, not the switch; its reply reaches onReply as SMS and is passed
		// to smsSent.
		send(sms, smsServerAddress);
	}

	/** Asks for the group's name and members. */
	public void subscribeGroup(String groupId) {
		// The answer goes through group() and updates the group's info, but adds no chat line,
		// since "members" matches none of its events.
		updateGroup("members", groupId, "", "");
	}

	/**
	 * Asks the switch to create, add, remove, rename or leave a group, or to list it; numbers are
	 * joined by ';'. The reply and each member's event come to group().
	 */
	public void updateGroup(String action, String groupId, String numbers, String name) {
		send(request("GROUP", groupId).set("Action", action).set("Members", numbers).set("Group-Name", name),
				switchAddress);
	}

	/**
	 * Every request starts with a random Call-ID; callers that must match a call set Call-ID again
	 * afterwards. The third request, a REGISTER, carries CSeq "3 REGISTER", and onReply routes its
	 * reply by that method.
	 */
	synchronized SipMessage request(String method, String target) {
		return SipMessage.request(method, target).set("Call-ID", UUID.randomUUID())
				.set("CSeq", ++cseq + " " + method).set("From", service.getUsername());
	}

	void send(SipMessage message, InetSocketAddress to) {
		byte[] data = message.encode();
		try {
			// IO errors are only logged; a message lost this way is not sent again here, and
			// registration relies on RetryTask.
			socket.send(new DatagramPacket(data, data.length, to));
		} catch (IOException e) {
			Log.e("SIPProvider", "send " + message.cseqMethod(), e);
		}
	}

	private SharedPreferences prefs() {
		// The preferences used here: TEMP_PIN, presence_status, presence_note, username and the
		// switch address.
		return service.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
	}

	public void run() {
		// Uses the socket this loop started with, so after close and a new start the old thread
		// ends while the new one reads the new socket.
		DatagramSocket socket = this.socket;
		// 65536 bytes hold any UDP datagram, so none is cut short.
		byte[] buffer = new byte[65536];
		while (!socket.isClosed()) {
			try {
				// A fresh packet each time resets its length to the whole buffer, which is reused;
				// parse gets only the received length.
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				SipMessage message = SipMessage.parse(packet.getData(), packet.getLength());
				if (message.isRequest()) {
					onRequest(message, (InetSocketAddress) packet.getSocketAddress());
				} else {
					onReply(message);
				}
			} catch (Exception e) {
				Log.d("SIPProvider", "receive: " + e);
			}
		}
	}

	private void onRequest(SipMessage request, InetSocketAddress from) {
		switch (request.method) {
		case "NOTIFY": {
			String number = request.get("From");
			service.downloadProfilePic(number, request.get("Picture-Hash"));
			// Status maps to 1 to 4 by PRESENCE_STATES; an unknown status gives indexOf -1, stored
			// as 0.
			CallLogManager.getInstance(service).updatePresence(number,
					PRESENCE_STATES.indexOf(request.get("Status")) + 1, request.body, request.get("Picture-Hash"));
			send(request.reply(200, "OK"), from);
			break;
		}
		case "MESSAGE":
			// Acknowledged at once, then handed to the service as re-encoded UTF-8 text.
			send(request.reply(200, "OK"), from);
			service.postToHandler(new String(request.encode(), Charset.forName("UTF-8")));
			break;
		case "GROUP":
			send(request.reply(200, "OK"), from);
			group(request);
			break;
		case "INVITE":
			// The busy check and begin run under the lock, so two INVITEs, or an INVITE racing
			// call(), cannot both take the idle state.
			synchronized (this) {
				if (state != 0) {
					send(request.reply(486, "Busy Here"), from);
					break;
				}
				callType = Integer.parseInt(request.get("Call-Type"));
				begin(request, request.get("From"), true, 1);
				mediaAddress = address(request.get("Media"));
			}
			// Ringing is sent outside the lock, after the call is recorded.
			send(request.reply(180, "Ringing"), from);
			// The video screen shows only when the caller asked for video and this device has it
			// enabled; otherwise even a video call gets the audio screen.
			if (callType == 0 || !VideoCallSupport.enabled) {
				service.startCallFrame("incoming", remoteNumber);
			} else {
				service.startVideoCall("incoming", remoteNumber, "" + getVideoCodec());
			}
			break;
		case "CANCEL":
		case "BYE":
			send(request.reply(200, "OK"), from);
			// A CANCEL or BYE for another Call-ID is still answered 200 but leaves the current
			// call alone.
			if (request.get("Call-ID").equals(callId)) {
				ended(false);
			}
			break;
		default:
			// Unknown methods get 501, so the sender gets a final answer.
			send(request.reply(501, "Not Implemented"), from);
		}
	}

	private void onReply(SipMessage reply) {
		int code = reply.status;
		// Replies are routed by the method in their CSeq, not by their Call-ID.
		switch (reply.cseqMethod()) {
		case "PROVISION":
			if (code == 200) {
				provisioned(reply);
			} else {
				// A refused operator code ends this registration attempt, shows status text 5 and
				// calls requestOperator.
				registering = false;
				service.updateDisplayStatus(service.getStatusText(5));
				service.requestOperator();
			}
			break;
		case "REGISTER":
			// The reply to an unregister changes no flag or display.
			if (reply.get("Expires").equals("0")) {
				break;
			}
			registering = false;
			// Any code but 200 counts as a refusal.
			registered = code == 200;
			service.updateRegistrationImage(registered);
			if (registered) {
				// withPin still holds the choice register made for this attempt.
				if (withPin) {
					service.promotePinToPassword();
				}
				service.updateDisplayStatus(service.getStatusText(3));
				service.postRegistrationTask();
				service.postUpdateTask();
				requestBalance();
				// Presence follows the IM grant from the last provisioning.
				presenceEnabled = stunInfo.IM;
				service.postPresence(prefs().getString("presence_status", "available"));
				// Messages that failed earlier are sent again, number by number, once registered.
				for (String number : CallLogManager.getInstance(service).getFailedNumbers()) {
					service.resendFailedMessages(number);
				}
			} else {
				service.updateDisplayStatus(service.getStatusText(7));
				if (withPin) {
					service.signupFailed();
				}
			}
			break;
		case "BALANCE":
			if (code == 200) {
				service.updateBalance(service.getStatusText(21) + " " + reply.get("Balance"));
			}
			break;
		case "SIGNUP":
			// 200 carries the username and PIN for savePin; 202 carries only the username, stored
			// before sendSmsAck; any other code fails sign-up.
			if (code == 200) {
				service.savePin(reply.get("Username"), reply.get("PIN"));
			} else if (code == 202) {
				prefs().edit().putString("username", reply.get("Username")).commit();
				service.sendSmsAck();
			} else {
				service.signupFailed();
			}
			break;
		case "SMS":
			service.smsSent(code == 200);
			break;
		case "VERSION":
			if (code == 200) {
				service.postVersionUpdate(reply.get("Url"));
			}
			break;
		case "PUBLISH":
			if (code == 200) {
				service.updateProfilePicHash(reply.get("Picture-Hash"));
			}
			break;
		case "MESSAGE":
			// Any code but 200 is stored as 404; the reply's Call-ID is the record's own, which
			// MessageSender reused.
			service.updateMessageStatus(reply.get("Call-ID"), code == 200 ? 200 : 404, reply.get("Group-Id"));
			break;
		case "GROUP":
			if (code == 200) {
				group(reply);
			}
			break;
		case "INVITE":
			synchronized (this) {
				// Stale replies are dropped: only an outgoing unanswered call with the same
				// Call-ID is changed, so a reply after hang-up does nothing.
				if (state != 2 || !reply.get("Call-ID").equals(callId)) {
					break;
				}
				// Any reply carrying a Rate shows the rate and minutes, whatever its code.
				if (reply.get("Rate").length() > 0) {
					service.showRateDuration(service.getString(R.string.rate_duration, reply.get("Rate"), reply.get("Minutes")));
				}
				if (code == 180) {
					service.showDisplayStatus("ringing");
				} else if (code == 200) {
					mediaAddress = address(reply.get("Media"));
					connected();
				} else if (code >= 300) {
					ended(true);
				}
				// For video calls the final code, 200 or a failure, is passed on as well; 180 is
				// not.
				if (callType != 0 && code >= 200) {
					service.notifyVideoAccept(code);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps what the operator code grants, tells the service and registers, unless the service
	 * stops registration because credentials are missing.
	 */
	private void provisioned(SipMessage reply) {
		StunInfo info = new StunInfo();
		info.VOIP = reply.get("VOIP").equals("1");
		info.CALLTHROUGH = reply.get("CALLTHROUGH").equals("1");
		info.IM = reply.get("IM").equals("1");
		info.AUTO_PROVISION = reply.get("AUTO_PROVISION").equals("1");
		// Comma-separated, e.g. "a,b" gives [a, b]; an empty value leaves the list StunInfo starts
		// with.
		if (reply.get("Signup-Numbers").length() > 0) {
			info.signupNumbers = new ArrayList<String>(Arrays.asList(reply.get("Signup-Numbers").split(",")));
		}
		info.mobileTopUpServerPort = Integer.parseInt(reply.get("Topup-Port"));
		info.operatorName = reply.get("Operator");
		info.website = reply.get("Website");
		stunInfo = info;
		switchAddress = address(reply.get("Switch"));
		smsServerAddress = address(reply.get("SMS-Server"));
		profilePictureBaseUrl = reply.get("Picture-Url");
		fileUrl = reply.get("File-Url");
		VIDEO = reply.get("VIDEO").equals("1");
		FILE_TRANSFER = reply.get("FILE_TRANSFER").equals("1");
		// The switch address is also stored as text, host and port apart.
		prefs().edit().putString("switch_ip", switchAddress.getAddress().getHostAddress())
				.putString("switch_port", String.valueOf(switchAddress.getPort())).commit();
		service.setOperatorName(info.operatorName);
		service.updateOperatorWebsite();
		service.saveAccess(reply.get("Access"));
		service.updateInfo(reply.body);
		// Cleared just before onStunProcessed, so only a stopRegistration during that call keeps
		// register from running.
		stopped = false;
		service.onStunProcessed();
		if (stopped) {
			registering = false;
		} else {
			register();
		}
	}

	/**
	 * A group's change, as the switch tells it to each member and answers the member who made it:
	 * the group's state is kept, the chat gets a line telling the change, and open chats are told.
	 */
	private void group(SipMessage m) {
		String me = service.getUsername();
		String id = m.get("Group-Id");
		String members = m.get("Members");
		String action = m.get("Action");
		boolean mine = m.get("By").equals(me);
		// Changed lists the affected numbers separated by ';'; changedMe is true when the user is
		// one of them.
		boolean changedMe = Arrays.asList(m.get("Changed").split(";")).contains(me);
		// && binds tighter than ||, so a create needs no changedMe, while an add counts only when
		// the user was added; the group is then made locally with membership 1 and nothing else
		// happens.
		if (action.equals("create") || action.equals("add") && changedMe) {
			service.groupCreated(m.get("By"), m.get("Call-ID"), id, m.get("Group-Name"), members, 1);
			if (action.equals("add")) {
				service.groupJoined(id);
			}
			return;
		}
		// Membership is 1 when the user is in the new Members list, else 0; Create-Time must parse
		// as an int.
		service.updateGroupInfo(id, m.get("Group-Name"), members, Integer.parseInt(m.get("Create-Time")),
				Arrays.asList(members.split(";")).contains(me) ? 1 : 0);
		int event;
		if (action.equals("add")) {
			event = mine ? 15 : 12;
			service.updateGroupMembers(id);
		} else if (action.equals("remove")) {
			// The user removing someone gives 19, someone removing the user gives 16, anything
			// else 20; when the user removes themself, 19 wins.
			event = mine ? 19 : changedMe ? 16 : 20;
			if (changedMe) {
				service.groupLeft(id);
			} else {
				service.updateGroupMembers(id);
			}
		} else if (action.equals("leave")) {
			event = mine ? 17 : 18;
			if (mine) {
				service.groupLeft(id);
			} else {
				service.updateGroupMembers(id);
			}
		} else if (action.equals("rename")) {
			event = mine ? 13 : 14;
			service.updateGroupName(id);
		} else {
			// Other actions, such as "members", only update the info above and add no chat line.
			return;
		}
		// The chat line reuses the change's Call-ID.
		CallLogManager.getInstance(service).insertGroupEvent(m.get("Call-ID"), id, service.getStatusText(event));
	}

	private static InetSocketAddress address(String hostAndPort) {
		// Splits at the last colon, so "h:5060" gives host h and port 5060; a string without a
		// colon or a numeric port throws.
		int colon = hostAndPort.lastIndexOf(':');
		return new InetSocketAddress(hostAndPort.substring(0, colon),
				Integer.parseInt(hostAndPort.substring(colon + 1)));
	}
}
