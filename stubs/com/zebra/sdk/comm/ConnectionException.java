// Stand-in for the printer SDK's connection failure.
package com.zebra.sdk.comm;

public class ConnectionException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConnectionException(String message) {
        super(message);
    }
}
