// Stand-in for the printer SDK's older exception for a printer whose language is not known.
package com.zebra.android.printer;

public class ZebraPrinterLanguageUnknownException extends Exception {

    private static final long serialVersionUID = 1L;

    public ZebraPrinterLanguageUnknownException(String message) {
        super(message);
    }
}
