/*
 * USB transport for the printer SDK. open looks the device up by name, requests permission if it
 * is missing, finds the bulk endpoints of the printer interface, claims that interface, and sets
 * StreamConnection's input and output streams. close frees those resources, and a failed open
 * calls close to free what it had already opened. open must succeed before any read or write.
 */
package com.zebra.android.zebrautilities.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.StreamConnection;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A connection to the USB printer that UsbManager names deviceName: writes go to the bulk OUT
 * endpoint of its printer interface, replies come from the bulk IN endpoint through
 * UsbInputStream.
 */
public class UsbPrinterConnection extends StreamConnection {

	/**
	 * Action of the broadcast that carries the user's answer; open does not wait for that answer.
	 */
	private static final String ACTION_USB_PERMISSION = "com.zebra.android.zebrautilities.USB_PERMISSION";
	/**
	 * Milliseconds each bulkTransfer may block before it fails.
	 */
	private static final int WRITE_TIMEOUT = 5000;

	private Context context;
	private String deviceName;
	private UsbDeviceConnection deviceConnection;
	private UsbInterface printerInterface;

	public UsbPrinterConnection(Context context, String deviceName) {
		this.context = context;
		this.deviceName = deviceName;
	}

	/**
	 * The device's first interface of the printer class (7), or null.
	 */
	public static UsbInterface findPrinterInterface(UsbDevice device) {
		// The first match is returned, so a device with several printer interfaces uses the one
		// with the lowest index.
		for (int i = 0; i < device.getInterfaceCount(); i++) {
			if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
				return device.getInterface(i);
			}
		}
		return null;
	}

	@Override
	public void open() throws ConnectionException {
		UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		UsbDevice device = usbManager.getDeviceList().get(deviceName);
		UsbInterface usbInterface = device == null ? null : findPrinterInterface(device);
		if (usbInterface == null) {
			throw new ConnectionException("The USB printer " + deviceName + " is not attached");
		}
		// Permission is requested but not awaited: this call fails, and the caller must try again
		// after the user answers.
		if (!usbManager.hasPermission(device)) {
			Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
			usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
			throw new ConnectionException("Please allow access to the USB printer, then try again");
		}
		UsbEndpoint inEndpoint = null;
		UsbEndpoint outEndpoint = null;
		// If an interface has several bulk endpoints in one direction, the last one listed is
		// kept.
		for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
			UsbEndpoint endpoint = usbInterface.getEndpoint(i);
			if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
				if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
					inEndpoint = endpoint;
				} else {
					outEndpoint = endpoint;
				}
			}
		}
		deviceConnection = usbManager.openDevice(device);
		// Any missing piece closes the partly opened connection. close skips releaseInterface
		// while printerInterface is still null, so an interface that was never claimed is not
		// released.
		if (deviceConnection == null || inEndpoint == null || outEndpoint == null || !deviceConnection.claimInterface(usbInterface, true)) {
			close();
			throw new ConnectionException("Could not open the USB printer " + deviceName);
		}
		// This is stored only after the claim succeeds, so close releases only what was claimed.
		printerInterface = usbInterface;
		// inputStream and outputStream are the StreamConnection fields that its read and write
		// methods use.
		inputStream = new UsbInputStream(new UsbDataSource(deviceConnection, inEndpoint));
		outputStream = new BulkOutputStream(deviceConnection, outEndpoint);
	}

	@Override
	public void close() throws ConnectionException {
		try {
			// super.close runs inside try, so the USB connection is freed even when closing the
			// streams throws.
			super.close();
		} finally {
			if (deviceConnection != null) {
				if (printerInterface != null) {
					deviceConnection.releaseInterface(printerInterface);
				}
				deviceConnection.close();
			}
			// Both fields are cleared, so a second close leaves the device alone.
			deviceConnection = null;
			printerInterface = null;
		}
	}

	/**
	 * Writes with bulkTransfer to the OUT endpoint until all bytes are taken.
	 */
	private static class BulkOutputStream extends OutputStream {
		private UsbDeviceConnection connection;
		private UsbEndpoint outEndpoint;

		BulkOutputStream(UsbDeviceConnection connection, UsbEndpoint outEndpoint) {
			this.connection = connection;
			this.outEndpoint = outEndpoint;
		}

		@Override
		public void write(int b) throws IOException {
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] data, int offset, int length) throws IOException {
			int sent = 0;
			// bulkTransfer can take fewer bytes than were asked for, so the loop resends from
			// where it stopped; for example, 10000 bytes may go as 8192 and then 1808.
			while (sent < length) {
				int count = connection.bulkTransfer(outEndpoint, data, offset + sent, length - sent, WRITE_TIMEOUT);
				// A timeout or error returns a negative count; a count of zero also counts as
				// failure, so the loop can't spin forever.
				if (count <= 0) {
					throw new IOException("USB write failed");
				}
				sent += count;
			}
		}
	}
}
