/*
 * Runs Bluetooth printer discovery using the application context, with this object as the handler.
 * When discovery finishes or reports an error, it notifies observers with the value 1; the network
 * discoverer sends 2, so an observer can tell which search ended.
 */
package com.zebra.android.zebrautilities.screens.chooseprinter;

import com.zebra.android.zebrautilities.ZebraUtilitiesApplication;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.discovery.BluetoothDiscoverer;
import com.zebra.sdk.printer.discovery.DiscoveryException;

public class ChoosePrinterBluetoothDiscoverer extends ChoosePrinterDiscoverer {

	@Override
	public void discoveryError(String message) {
		super.discoveryError(message);
        setChanged();
        notifyObservers(Integer.valueOf(1));
	}

	@Override
	public void startDiscovery() throws DiscoveryException, ConnectionException, InterruptedException {
		BluetoothDiscoverer.findPrinters(ZebraUtilitiesApplication.ZEBRA_UTIL_APP_CONTEXT, this);
	}

    @Override
    public void discoveryFinished() {
        setChanged();
        notifyObservers(Integer.valueOf(1));
    }
}
