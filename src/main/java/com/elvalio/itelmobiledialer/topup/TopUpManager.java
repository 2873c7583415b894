package com.elvalio.itelmobiledialer.topup;

public final class TopUpManager {
	public static void start(String username, String password, String ipAddress, int port) {
		// GAP: service
	}
}
