// Stand-in for the printer SDK's printer found on the network.
package com.zebra.sdk.printer.discovery;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.TcpConnection;

public class DiscoveredPrinterNetwork extends DiscoveredPrinter {

    private static final long serialVersionUID = 1L;

    private final int port;

    public DiscoveredPrinterNetwork(String address, int port) {
        super(address);
        this.port = port;
        discoveryData.put("PORT_NUMBER", String.valueOf(port));
    }

    DiscoveredPrinterNetwork(String address, int port, String systemName) {
        this(address, port);
        discoveryData.put("SYSTEM_NAME", systemName);
    }

    public Connection getConnection() {
        return new TcpConnection(address, port);
    }
}
