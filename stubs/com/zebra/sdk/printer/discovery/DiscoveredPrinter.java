// Stand-in for the printer SDK's discovered printer: an address and how to connect to it.
package com.zebra.sdk.printer.discovery;

import com.zebra.sdk.comm.Connection;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class DiscoveredPrinter implements Serializable {

    private static final long serialVersionUID = 1L;

    public final String address;

    protected final HashMap<String, String> discoveryData = new HashMap<String, String>();

    public DiscoveredPrinter(String address) {
        this.address = address;
        discoveryData.put("ADDRESS", address);
    }

    public abstract Connection getConnection();

    /**
     * Keys: "ADDRESS", and by kind "PORT_NUMBER", "SYSTEM_NAME" (network) or "FRIENDLY_NAME"
     * (Bluetooth).
     */
    public Map<String, String> getDiscoveryDataMap() {
        return new HashMap<String, String>(discoveryData);
    }
}
