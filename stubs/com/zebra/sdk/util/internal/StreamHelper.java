// Stand-in for the printer SDK's stream helper: copies a stream to a printer connection.
package com.zebra.sdk.util.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class StreamHelper {

    private static final int BUFFER_SIZE = 4096;

    private StreamHelper() {
    }

    /**
     * Writes everything source holds to destination, then closes source (also on failure).
     */
    public static void copyAndCloseSourceStream(Connection destination, InputStream source) throws ConnectionException, IOException {
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = source.read(buffer)) != -1) {
                if (count > 0) {
                    destination.write(Arrays.copyOf(buffer, count));
                }
            }
        } finally {
            source.close();
        }
    }
}
