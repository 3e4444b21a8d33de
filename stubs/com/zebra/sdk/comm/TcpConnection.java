// Stand-in for the printer SDK's TCP connection to a network printer.
package com.zebra.sdk.comm;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Closing the socket's streams, as StreamConnection.close does, closes the socket too.
 */
public class TcpConnection extends StreamConnection {

    public static final int DEFAULT_ZPL_TCP_PORT = 9100;

    private static final int CONNECT_TIMEOUT = 5000;

    private final String address;
    private final int port;

    public TcpConnection(String address, int port) {
        this.address = address;
        this.port = port;
    }

    public void open() throws ConnectionException {
        if (isConnected()) {
            return;
        }
        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT);
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
        } catch (IOException e) {
            throw new ConnectionException("Could not connect to device: " + address + ":" + port + " (" + e.getLocalizedMessage() + ")");
        }
    }
}
