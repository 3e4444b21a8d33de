/*
 * Base for the discoverers that ChoosePrinterScreen observes. The SDK's discovery calls
 * foundPrinter and discoveryError on this handler, and the handler relays the results through
 * java.util.Observable.
 */
package com.zebra.android.zebrautilities.screens.chooseprinter;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;

import java.util.Observable;

/**
 * Passes each printer found to the observers. Subclasses start their discovery and notify with
 * their tag when it ends.
 */
public abstract class ChoosePrinterDiscoverer extends Observable implements DiscoveryHandler {

	/**
	 * Stays null until an error is reported; it is never reset, so later reads still see it.
	 */
	private String errorMessage = null;

	public abstract void startDiscovery() throws DiscoveryException, ConnectionException, InterruptedException;

	@Override
	public void foundPrinter(DiscoveredPrinter printer) {
		// Observable notifies its observers only after setChanged, so this call is what lets each
		// printer reach them.
		setChanged();
		notifyObservers(printer);
	}

	/**
	 * Records the message; the subclasses then notify with their tag.
	 */
	@Override
	public void discoveryError(String message) {
		errorMessage = message;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
