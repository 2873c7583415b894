package com.elvalio.itelmobiledialer.signalling;

import java.net.InetSocketAddress;

/**
 * The app's one link to the switch: registration, calls, messages and presence.
 */
public final class SIPProvider {
	public static volatile boolean registered = false;
	public static volatile boolean registering = false;
	public static volatile boolean callInProgress = false;
	public static volatile boolean presenceEnabled = false;
	private static SIPProvider instance;
	static StunInfo stunInfo = new StunInfo();

	public boolean VIDEO = false;
	public boolean FILE_TRANSFER = false;
	public String profilePictureBaseUrl = "";
	public InetSocketAddress smsServerAddress;
	public InetSocketAddress switchAddress;
	public int callType = 0;
	public final MessageSender messageSender = new MessageSender();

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

	public static int getVideoCodec() {
		// GAP: video
		return 0;
	}

	public int getCallState() {
		// GAP: calls
		return 0;
	}

	public void setState(int state) {
		// GAP: service
	}

	public void stopRegistration() {
		// GAP: service
	}

	public void unpublish() {
		// GAP: ims
	}

	public void requestBalance() {
		// GAP: service
	}

	public void subscribeGroup(String groupId) {
		// GAP: chat
	}
}
