// Stand-in for the printer SDK's older TCP connection.
package com.zebra.android.comm;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.TcpConnection;

public class TcpPrinterConnection implements ZebraPrinterConnection {

    private final TcpConnection connection;

    public TcpPrinterConnection(String address, int port) {
        connection = new TcpConnection(address, port);
    }

    /**
     * Always the same connection, so what the printer factory opened can be closed through it.
     */
    public Connection getConvertedNewStyleConnection() {
        return connection;
    }
}
