// Stand-in for the printer SDK's older printer interface.
package com.zebra.android.printer;

import com.zebra.android.comm.ZebraPrinterConnectionException;

public interface ZebraPrinter {

    PrinterLanguage getPrinterControlLanguage();

    void sendCommand(String command) throws ZebraPrinterConnectionException;
}
