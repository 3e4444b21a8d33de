// Stand-in for the printer SDK's state of one of the printer's TCP ports.
package com.zebra.sdk.printer;

public class TcpPortStatus {

    public final int portNumber;

    /**
     * "LISTEN" or "ESTABLISHED".
     */
    public final String status;

    /**
     * The connected peer's address, "" while listening.
     */
    public final String remoteIpAddress;

    public TcpPortStatus(int portNumber, String status, String remoteIpAddress) {
        this.portNumber = portNumber;
        this.status = status;
        this.remoteIpAddress = remoteIpAddress;
    }
}
