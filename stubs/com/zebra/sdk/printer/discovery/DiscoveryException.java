// Stand-in for the printer SDK's discovery failure.
package com.zebra.sdk.printer.discovery;

public class DiscoveryException extends Exception {

    private static final long serialVersionUID = 1L;

    public DiscoveryException(String message) {
        super(message);
    }
}
