// Stand-in for the printer SDK's firmware update callbacks.
package com.zebra.sdk.printer;

public interface FirmwareUpdateHandler {

    void progressUpdate(int bytesWritten, int totalBytes);

    /**
     * The printer is back with the new firmware; printer is connected to it.
     */
    void printerOnline(ZebraPrinterLinkOs printer, String firmwareVersion);
}
