/*
 * Reads the provisioning server's host and port from the app's resources once, at construction,
 * and holds them as one final socket address; building it may attempt a host name lookup.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;

import com.elvalio.mobiledialer.future_technologies.future.R;

import java.net.InetSocketAddress;

/**
 * The settings shipped with the app (res/values/settings.xml): where the operator's provisioning
 * server is. Every other address comes from provisioning.
 */
public final class ServiceConfig {
	public final InetSocketAddress provisioningAddress;

	public ServiceConfig(Context context) {
		this.provisioningAddress = new InetSocketAddress(
				context.getString(R.string.provisioning_host),
				context.getResources().getInteger(R.integer.provisioning_port));
	}
}
