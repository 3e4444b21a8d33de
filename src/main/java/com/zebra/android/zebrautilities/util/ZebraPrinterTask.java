/*
 * The connection and printer are kept in protected fields for doWork to use. The connection is
 * closed whether doWork succeeds or throws, and onPostExecute is posted only after a clean close.
 * The constructor starts the job at once, so building a task both prepares it and runs it.
 */
package com.zebra.android.zebrautilities.util;

import android.app.Activity;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterNetwork;
import com.zebra.sdk.printer.internal.ZebraPrinterCpcl;
import com.zebra.sdk.printer.internal.ZebraPrinterZpl;

/**
 * Runs a task against the selected printer: the constructor calls onPreExecute and starts a worker
 * thread that connects, makes the printer, runs doWork and closes; onPostExecute then runs on the
 * UI thread. Any failure goes to handleError, on the worker thread.
 */
public abstract class ZebraPrinterTask<T, S, A> implements ZebraPrinterTaskI<T, S, A> {

	/**
	 * Set on the worker thread before doWork runs, and usable only during doWork, because the
	 * connection is closed right after it.
	 */
	protected ZebraPrinter printer;
	protected Connection printerConnection;
	private Activity activity;

	public ZebraPrinterTask(Activity activity) {
		this.activity = activity;
		onPreExecute();
		new Thread(new Runnable() {
			public void run() {
				runTask();
			}
		}).start();
	}

	/**
	 * Runs on the thread that constructs the task, before the worker thread starts.
	 */
	public void onPreExecute() {
	}

	public void onPostExecute(A result) {
	}

	private void runTask() {
		DiscoveredPrinter selectedPrinter = ZebraUtilitiesOptions.getSelectedPrinter();
		// With no printer selected, nothing is opened, and handleError receives a message pointing
		// to the Choose Printer screen.
		if (selectedPrinter == null) {
			handleError(new Exception("Please select a printer from the Choose Printer Menu"));
			return;
		}
		try {
			printerConnection = getConnection(selectedPrinter);
			printerConnection.open();
			final A result;
			try {
				printer = getPrinter(printerConnection);
				result = doWork(null);
			} finally {
				// Closing in finally frees the connection even when getPrinter or doWork throws;
				// that exception then reaches handleError through the outer catch.
				printerConnection.close();
			}
			// result is final so the posted runnable can read it on the UI thread.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					onPostExecute(result);
				}
			});
		} catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * A network printer uses the default printer port when one is set.
	 */
	private Connection getConnection(DiscoveredPrinter selectedPrinter) {
		String port = ZebraUtilitiesOptions.getDefaultPrinterPort();
		if (selectedPrinter instanceof DiscoveredPrinterUsb) {
			return new UsbPrinterConnection(activity, selectedPrinter.address);
		} else if (selectedPrinter instanceof DiscoveredPrinterNetwork && port.length() > 0) {
			// parseInt throws on a port that is not a number; the catch in runTask passes that
			// exception to handleError.
			return new TcpConnection(selectedPrinter.address, Integer.parseInt(port));
		}
		// Bluetooth printers, and network printers when no default port is set, use the connection
		// the SDK builds from the discovered printer.
		return selectedPrinter.getConnection();
	}

	/**
	 * The printer's own language, or the default printer language when that can't be found.
	 */
	private ZebraPrinter getPrinter(Connection connection) throws ConnectionException {
		try {
			return ZebraPrinterFactory.getInstance(connection);
		} catch (ZebraPrinterLanguageUnknownException e) {
			// Any setting other than CPCL falls back to ZPL.
			if (ZebraUtilitiesOptions.getDefaultPrinterLanguage().equals("CPCL")) {
				return new ZebraPrinterCpcl(connection);
			}
			return new ZebraPrinterZpl(connection);
		}
	}
}
