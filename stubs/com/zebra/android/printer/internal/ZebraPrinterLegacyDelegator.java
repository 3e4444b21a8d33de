// Stand-in for the printer SDK's older printer carried out by a newer one.
package com.zebra.android.printer.internal;

import com.zebra.android.comm.ZebraPrinterConnectionException;
import com.zebra.android.printer.PrinterLanguage;
import com.zebra.android.printer.ZebraPrinter;
import com.zebra.sdk.comm.ConnectionException;

public class ZebraPrinterLegacyDelegator implements ZebraPrinter {

    private final com.zebra.sdk.printer.ZebraPrinter printer;

    public ZebraPrinterLegacyDelegator(com.zebra.sdk.printer.ZebraPrinter printer) {
        this.printer = printer;
    }

    public PrinterLanguage getPrinterControlLanguage() {
        return printer.getPrinterControlLanguage() == com.zebra.sdk.printer.PrinterLanguage.CPCL ? PrinterLanguage.CPCL : PrinterLanguage.ZPL;
    }

    public void sendCommand(String command) throws ZebraPrinterConnectionException {
        try {
            printer.sendCommand(command);
        } catch (ConnectionException e) {
            throw new ZebraPrinterConnectionException(e.getLocalizedMessage());
        }
    }
}
