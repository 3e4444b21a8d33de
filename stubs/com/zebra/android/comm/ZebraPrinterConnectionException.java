// Stand-in for the printer SDK's older connection failure.
package com.zebra.android.comm;

public class ZebraPrinterConnectionException extends Exception {

    private static final long serialVersionUID = 1L;

    public ZebraPrinterConnectionException(String message) {
        super(message);
    }
}
