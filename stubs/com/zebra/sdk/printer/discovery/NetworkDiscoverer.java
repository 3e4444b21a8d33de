// Stand-in for the printer SDK's network discovery: a UDP query that printers answer.
package com.zebra.sdk.printer.discovery;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.Set;

/**
 * Sends "DISCOVER\r\n" to the host:port of system property printer.discovery.address (default
 * 255.255.255.255:4201). Each printer answers "PRINTER tcpPort name"; replies are collected for
 * DISCOVERY_TIME ms.
 */
public class NetworkDiscoverer {

    public static final String ADDRESS_PROPERTY = "printer.discovery.address";

    private static final int DISCOVERY_TIME = 2000;

    private NetworkDiscoverer() {
    }

    /**
     * Returns at once; replies, then discoveryFinished (or discoveryError), reach handler from a
     * background thread.
     */
    public static void findPrinters(final DiscoveryHandler handler) throws DiscoveryException {
        // Taking the target from a system property is this stub's own; the SDK's
        // findPrinters(handler) broadcasts on the local network.
        String target = System.getProperty(ADDRESS_PROPERTY, "255.255.255.255:4201");
        int colon = target.lastIndexOf(':');
        final String host = target.substring(0, Math.max(colon, 0));
        final int port;
        try {
            port = Integer.parseInt(target.substring(colon + 1));
        } catch (NumberFormatException e) {
            throw new DiscoveryException("Invalid discovery address: " + target);
        }
        new Thread(new Runnable() {
            public void run() {
                discover(host, port, handler);
            }
        }, "NetworkDiscoverer").start();
    }

    private static void discover(String host, int port, DiscoveryHandler handler) {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            // This plain-text query and the "PRINTER port name" reply belong to this stub; the
            // SDK's discovery packets are binary.
            byte[] query = "DISCOVER\r\n".getBytes();
            socket.send(new DatagramPacket(query, query.length, InetAddress.getByName(host), port));
            Set<String> seen = new HashSet<String>();
            long end = System.currentTimeMillis() + DISCOVERY_TIME;
            byte[] buffer = new byte[1024];
            while (System.currentTimeMillis() < end) {
                socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
                DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(reply);
                } catch (SocketTimeoutException e) {
                    break;
                }
                String[] parts = new String(reply.getData(), 0, reply.getLength()).trim().split(" ", 3);
                if (parts.length >= 2 && parts[0].equals("PRINTER")) {
                    String address = reply.getAddress().getHostAddress();
                    if (seen.add(address + ":" + parts[1])) {
                        handler.foundPrinter(new DiscoveredPrinterNetwork(address, Integer.parseInt(parts[1]), parts.length > 2 ? parts[2] : ""));
                    }
                }
            }
            handler.discoveryFinished();
        } catch (IOException | NumberFormatException e) {
            handler.discoveryError("Network discovery failed: " + e.getLocalizedMessage());
        }
    }
}
