// Stand-in for the printer SDK's printer factory: picks the ZPL or CPCL printer for a connection.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.internal.ZebraPrinterCpcl;
import com.zebra.sdk.printer.internal.ZebraPrinterZpl;

public class ZebraPrinterFactory {

    private ZebraPrinterFactory() {
    }

    /**
     * Opens the connection if needed and asks the printer's "device.languages".
     */
    public static ZebraPrinter getInstance(Connection connection) throws ConnectionException, ZebraPrinterLanguageUnknownException {
        if (!connection.isConnected()) {
            connection.open();
        }
        String languages = SGD.GET("device.languages", connection);
        return getInstance(new String[] {languages}, connection);
    }

    /**
     * Picks from the languages given without asking the printer: ZPL first, then CPCL (or line
     * print, which CPCL printers report).
     */
    public static ZebraPrinter getInstance(String[] languages, Connection connection) throws ConnectionException, ZebraPrinterLanguageUnknownException {
        String all = String.join(" ", languages).toLowerCase();
        if (all.contains("zpl")) {
            return new ZebraPrinterZpl(connection);
        } else if (all.contains("cpcl") || all.contains("line_print")) {
            return new ZebraPrinterCpcl(connection);
        }
        throw new ZebraPrinterLanguageUnknownException("Unknown printer language: \"" + String.join(",", languages) + "\"");
    }
}
