// Stand-in for the printer SDK's Set-Get-Do commands: reads and changes printer settings by name.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

import java.io.ByteArrayOutputStream;

/**
 * Requests are "! U1 getvar|setvar|do" lines; replies are the value in double quotes.
 */
public class SGD {

    private static final int RESPONSE_TIMEOUT = 5000;

    private SGD() {
    }

    public static String GET(String setting, Connection c) throws ConnectionException {
        return sendAndRead("! U1 getvar \"" + setting + "\"\r\n", c, RESPONSE_TIMEOUT);
    }

    public static void SET(String setting, String value, Connection c) throws ConnectionException {
        c.write(("! U1 setvar \"" + setting + "\" \"" + value + "\"\r\n").getBytes());
    }

    /**
     * Returns the reply without its quotes, or "" when the command gives none.
     */
    public static String DO(String setting, String value, Connection c) throws ConnectionException {
        return sendAndRead("! U1 do \"" + setting + "\" \"" + value + "\"\r\n", c, 1000);
    }

    /**
     * Writes the request, then reads from the opening quote to the closing one. Nothing before the
     * first byte arrives within timeout gives "".
     */
    private static String sendAndRead(String request, Connection c, int timeout) throws ConnectionException {
        c.write(request.getBytes());
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        int quotes = 0;
        long deadline = System.currentTimeMillis() + timeout;
        while (quotes < 2) {
            byte[] chunk = c.read();
            for (byte b : chunk) {
                if (b == '"') {
                    quotes++;
                } else if (quotes == 1) {
                    reply.write(b);
                }
            }
            if (chunk.length > 0) {
                deadline = System.currentTimeMillis() + timeout;
            } else if (System.currentTimeMillis() >= deadline) {
                break;
            } else {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new ConnectionException("Interrupted while waiting for the printer");
                }
            }
        }
        return reply.toString();
    }
}
