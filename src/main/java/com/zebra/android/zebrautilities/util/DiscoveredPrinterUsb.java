/*
 * Wraps a connection string as a discovered printer that carries no discovery data and supplies no
 * connection of its own.
 */
package com.zebra.android.zebrautilities.util;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;

import java.util.HashMap;

public class DiscoveredPrinterUsb extends DiscoveredPrinter {

	private static final long serialVersionUID = -1363129162147990168L;

	public DiscoveredPrinterUsb(String connectionString) {
		super(connectionString);
	}

	@Override
	public HashMap<String, String> getDiscoveryDataMap() {
		// A new empty map on each call, so changes made by one caller are never seen by another.
		return new HashMap<String, String>();
	}

	@Override
	public Connection getConnection() {
		return null;
	}

}
