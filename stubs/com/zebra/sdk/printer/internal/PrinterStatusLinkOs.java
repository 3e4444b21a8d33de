// Stand-in for the printer SDK's printer status read from the printer with ZPL ~HS.
package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.PrinterStatus;
import com.zebra.sdk.util.internal.Sleeper;

/**
 * ~HS is answered with three STX...ETX strings of comma-separated fields: in the first, field 2 is
 * paper out and field 3 paused; in the second, field 3 is head open ("1" when set).
 */
public class PrinterStatusLinkOs extends PrinterStatus {

    private static final int TIMEOUT = 5000;

    public PrinterStatusLinkOs(Connection connection) throws ConnectionException {
        connection.write("~HS".getBytes());
        StringBuilder reply = new StringBuilder();
        long deadline = System.currentTimeMillis() + TIMEOUT;
        String[] strings;
        while ((strings = reply.toString().split("\u0003", -1)).length < 4) {
            byte[] chunk = connection.read();
            if (chunk.length > 0) {
                reply.append(new String(chunk));
            } else if (System.currentTimeMillis() >= deadline) {
                throw new ConnectionException("No status from the printer");
            } else {
                Sleeper.sleep(5);
            }
        }
        String[] first = fields(strings[0]);
        String[] second = fields(strings[1]);
        isPaperOut = first.length > 2 && first[1].equals("1");
        isPaused = first.length > 2 && first[2].equals("1");
        isHeadOpen = second.length > 2 && second[2].equals("1");
        isReadyToPrint = !isPaperOut && !isPaused && !isHeadOpen;
    }

    private static String[] fields(String string) {
        return string.substring(string.indexOf('\u0002') + 1).split(",");
    }
}
