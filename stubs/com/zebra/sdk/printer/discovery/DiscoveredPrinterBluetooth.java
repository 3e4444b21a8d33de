// Stand-in for the printer SDK's printer found over Bluetooth.
package com.zebra.sdk.printer.discovery;

import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;

public class DiscoveredPrinterBluetooth extends DiscoveredPrinter {

    private static final long serialVersionUID = 1L;

    public DiscoveredPrinterBluetooth(String address, String friendlyName) {
        super(address);
        if (friendlyName != null) {
            discoveryData.put("FRIENDLY_NAME", friendlyName);
        }
    }

    public Connection getConnection() {
        return new BluetoothConnection(address);
    }
}
