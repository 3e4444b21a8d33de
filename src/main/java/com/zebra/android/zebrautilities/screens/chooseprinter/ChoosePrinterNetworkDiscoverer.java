/*
 * Runs network printer discovery with this object as the handler, and notifies observers with the
 * value 2 when discovery finishes or reports an error, after the parent has handled the message.
 */
package com.zebra.android.zebrautilities.screens.chooseprinter;

import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.printer.discovery.NetworkDiscoverer;

public class ChoosePrinterNetworkDiscoverer extends ChoosePrinterDiscoverer {

	@Override
	public void startDiscovery() throws DiscoveryException {
		NetworkDiscoverer.findPrinters(this);
	}

	@Override
	public void discoveryError(String message) {
		super.discoveryError(message);
        setChanged();
        notifyObservers(Integer.valueOf(2));
	}

	@Override
	public void discoveryFinished() {
		setChanged();
        notifyObservers(Integer.valueOf(2));
	}

}
