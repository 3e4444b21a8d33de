/*
 * Reads bytes from a USB device by bulk transfer on the one IN endpoint given at construction,
 * over the connection also given then.
 */
package com.zebra.android.zebrautilities.util;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

public class UsbDataSource {

	private UsbDeviceConnection connection;
	private UsbEndpoint inEndpoint;

	public UsbDataSource(UsbDeviceConnection connection, UsbEndpoint inEndpoint) {
		this.connection = connection;
		this.inEndpoint = inEndpoint;
	}

	// @return Number of bytes read or a negative error code
	public int read(byte[] buffer, int bytesToRead, int timeout) {
		// Fills buffer from index 0; timeout is in milliseconds, and 0 waits without limit.
		return connection.bulkTransfer(inEndpoint, buffer, bytesToRead, timeout);
	}
}
