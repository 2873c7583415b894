/*
 * Performs one blocking top-up exchange over a plain socket. The caller sets the static amount
 * first, then calls start, then reads answer afterwards. Both fields are volatile so another
 * thread can read them.
 */
package com.elvalio.itelmobiledialer.topup;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Tops the account up through the operator's top-up server: one line "TOPUP user password amount"
 * out, one line back ("OK balance" or a refusal).
 */
public final class TopUpManager {
	/** The amount that the next top-up adds. */
	public static volatile String amount = "";
	/** The server's answer to the last top-up; empty or null when none came. */
	public static volatile String answer = "";

	public static void start(String username, String password, String ipAddress, int port) {
		// Clearing the answer first means a failed connection or write leaves "" rather than the
		// previous answer.
		answer = "";
		try {
			Socket socket = new Socket(ipAddress, port);
			try {
				OutputStream out = socket.getOutputStream();
				out.write(("TOPUP " + username + " " + password + " " + amount + "\n").getBytes("UTF-8"));
				// readLine returns null if the server closes the connection without sending a
				// line, which is why answer may be null.
				answer = new BufferedReader(new InputStreamReader(socket.getInputStream(),
						"UTF-8")).readLine();
				Log.d("TopUpManager", "Top-up: " + answer);
			} finally {
				// The socket is closed on both success and failure, before any IOException reaches
				// the catch below.
				socket.close();
			}
		} catch (IOException e) {
			Log.e("TopUpManager", "Top-up failed", e);
		}
	}
}
