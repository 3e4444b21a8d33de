// Stand-in for the printer SDK's exception for an argument the printer call cannot use.
package com.zebra.sdk.device;

public class ZebraIllegalArgumentException extends Exception {

    private static final long serialVersionUID = 1L;

    public ZebraIllegalArgumentException(String message) {
        super(message);
    }
}
