package com.zebra.android.zebrautilities.util;

import java.io.IOException;
import java.io.InputStream;

public class UsbInputStream extends InputStream {

	/*
	 * The read method in the superclass reads bytes one at a time, which would be very inefficient here. So, we're going to override
	 * the read([]byte, int, int) method.
	 */

	private UsbDataSource usbSource;
	// tempBufferedData is used to store data left over when available() is called (if the caller needs to know how much data is
	// available, but doesn't want to consume the data). we store it locally since for USB InputStream reads, there's no way to
	// reset the read pointer so that the data is presented again.
	byte[] tempBufferedData = null;

	public UsbInputStream(UsbDataSource source) {
		this.usbSource = source;
	}

	@Override
	public int read() throws IOException {
		int read = 0;
		if ((tempBufferedData != null) && (tempBufferedData.length > 0)) {
			// The mask keeps the value in 0..255, so a byte of 0xFF is not read as the -1
			// end-of-stream marker.
			read = tempBufferedData[0] & 0xFF;
			// The consumed byte is dropped by copying the rest into a new array, so the cost grows
			// with the amount buffered.
			tempBufferedData = arrayCopyOfRange(tempBufferedData, 1, tempBufferedData.length);
		} else {
			byte[] buffer = new byte[1];
			int received = 0;
			received = usbSource.read(buffer, buffer.length, 500);
			// No data before the timeout and a USB error code both map to -1.
			if (received <= 0) {
				read = -1;
			} else {
				read = buffer[0] & 0xFF;
			}
		}

		return read;

	}

	@Override
	public int available() throws IOException {
		int available = 0;

		// Up to 1024 bytes are peeked. USB data cannot be pushed back, so what is read here is
		// kept in tempBufferedData for later reads.
		byte[] tempBuffer = new byte[1024];
		available = read(tempBuffer);

		if (available > 0) {
			if ((tempBufferedData != null) && (tempBufferedData.length > 0)) {
				// the read took the first bytes of the buffered data...put them back ahead of the rest
				byte[] mergedBufferedData = new byte[tempBufferedData.length + available];
				int bufferItemWriteIndex = 0;
				for (int i = 0; i < available; i++) {
					mergedBufferedData[bufferItemWriteIndex++] = tempBuffer[i]; // the bytes just read
				}
				for (int i = 0; i < tempBufferedData.length; i++) {
					mergedBufferedData[bufferItemWriteIndex++] = tempBufferedData[i];
				}
				tempBufferedData = mergedBufferedData;
				available = mergedBufferedData.length;
			} else {
				tempBufferedData = arrayCopyOfRange(tempBuffer, 0, available);
			}
		}

		// A negative USB error code is reported as 0 bytes available.
		if (available < 0) {
			available = 0;
		}

		return available;

	}

	@Override
	public boolean markSupported() {
		return false;
	}

	@Override
	public int read(byte[] buffer) throws IOException {

		return read(buffer, 0, buffer.length);

	}

	/*
	 * Once we override this, we might as well support all the InputStream() read methods, but the read([]byte, int, int) method
	 * is going to be the most efficient, so focus on that one!
	 */
	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		/*
		 * Short pause before each read
		 */
		try {
			// Every array read waits 250 ms first, even when buffered data is ready.
			Thread.sleep(250);
		} catch (InterruptedException ex) {
		}

		int received = 0;
		if ((tempBufferedData != null) && (tempBufferedData.length > 0)) {
			// we have buffered data from the available() call. Return some/all of the data
			int bytesAvailable = 0;
			// The copy stops at the smallest of length, the space after offset, and the number of
			// bytes buffered.
			for (int i = 0; (i < length) && (offset + i < buffer.length); i++) {
				if (i < tempBufferedData.length) {
					buffer[offset + i] = tempBufferedData[i];
					bytesAvailable++;
				} else {
					break;
				}
			}
			if (bytesAvailable < tempBufferedData.length) {
				// there is some data left, don't set tempBufferedData to null
				tempBufferedData = arrayCopyOfRange(tempBufferedData, bytesAvailable, tempBufferedData.length); // data left
			} else {
				tempBufferedData = null; // no leftover
			}
			received = bytesAvailable;
		} else {
			// The USB read fills from index 0, so read into a separate array and copy it to 'buffer' at the offset.
			byte usbBuffer[] = new byte[length];
			// Waits up to 500 ms; a result of 0 means nothing arrived in time.
			received = usbSource.read(usbBuffer, usbBuffer.length, 500);

			if (received != -1) {
				for (int i = 0; i < received; i++) {
					buffer[offset + i] = usbBuffer[i];
				}
			}
		}

		return received;

	}

	@Override
	public long skip(long length) throws IOException {

		// Read the bytes to skip, those kept by available() first, and discard them.
		long skipped = read(new byte[((int) length)], 0, ((int) length));
		// End of data or a negative USB code is reported as 0 bytes skipped.
		if (skipped < 0) {
			skipped = 0;
		}

		return skipped;
	}

	/**
	 * Copies data[start, end) into a new array. It throws unless 0 <= start <= end <= data.length.
	 */
	public byte[] arrayCopyOfRange(byte[] data, int start, int end) {
		int newIndex = 0;
		byte[] returnArray = new byte[end - start];
		for (int i = start; i < end; i++) {
			returnArray[newIndex++] = data[i];
		}
		return returnArray;
	}

}
