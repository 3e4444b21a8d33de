// Stand-in for the printer SDK's reading of the printer's TCP port states.
package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.printer.TcpPortStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * SGD do "ip.port_status" with the get-community name answers "port,state,remote|..." or "?" when
 * the printer refuses the name.
 */
public class PortStatus {

    private PortStatus() {
    }

    public static List<TcpPortStatus> getPortStatus(Connection connection, String getCommunityName) throws ConnectionException {
        String reply = SGD.DO("ip.port_status", getCommunityName, connection);
        if (reply.equals("?")) {
            throw new ConnectionException("The printer refused the community name");
        }
        List<TcpPortStatus> ports = new ArrayList<TcpPortStatus>();
        for (String port : reply.split("\\|")) {
            String[] parts = port.split(",", -1);
            if (parts.length == 3) {
                ports.add(new TcpPortStatus(Integer.parseInt(parts[0]), parts[1], parts[2]));
            }
        }
        return ports;
    }
}
