// Stand-in for the printer SDK's connection over an input and an output stream.
package com.zebra.sdk.comm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * A connection over a pair of streams. Subclasses set inputStream and outputStream in open().
 */
public abstract class StreamConnection implements Connection {

    protected InputStream inputStream;
    protected OutputStream outputStream;

    public void close() throws ConnectionException {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (IOException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        } finally {
            inputStream = null;
            outputStream = null;
        }
    }

    public boolean isConnected() {
        return outputStream != null;
    }

    public void write(byte[] data) throws ConnectionException {
        if (!isConnected()) {
            throw new ConnectionException("The connection is not open");
        }
        try {
            outputStream.write(data);
            outputStream.flush();
        } catch (IOException e) {
            throw new ConnectionException("Could not write to the printer: " + e.getLocalizedMessage());
        }
    }

    public byte[] read() throws ConnectionException {
        int available = bytesAvailable();
        if (available <= 0) {
            return new byte[0];
        }
        try {
            byte[] buffer = new byte[available];
            int count = inputStream.read(buffer);
            return Arrays.copyOf(buffer, Math.max(count, 0));
        } catch (IOException e) {
            throw new ConnectionException("Could not read from the printer: " + e.getLocalizedMessage());
        }
    }

    public int bytesAvailable() throws ConnectionException {
        if (inputStream == null) {
            throw new ConnectionException("The connection is not open");
        }
        try {
            return inputStream.available();
        } catch (IOException e) {
            throw new ConnectionException("Could not read from the printer: " + e.getLocalizedMessage());
        }
    }

    public byte[] sendAndWaitForResponse(byte[] data, int initialResponseTimeout, int responseCompletionTimeout, String terminator) throws ConnectionException {
        write(data);
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        long deadline = System.currentTimeMillis() + initialResponseTimeout;
        while (bytesAvailable() <= 0) {
            if (System.currentTimeMillis() >= deadline) {
                return response.toByteArray();
            }
            pause();
        }
        byte[] end = terminator == null ? null : terminator.getBytes();
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < responseCompletionTimeout) {
            byte[] chunk = read();
            if (chunk.length > 0) {
                response.write(chunk, 0, chunk.length);
                quietSince = System.currentTimeMillis();
                if (end != null && endsWith(response.toByteArray(), end)) {
                    break;
                }
            } else {
                pause();
            }
        }
        return response.toByteArray();
    }

    private static boolean endsWith(byte[] data, byte[] end) {
        if (data.length < end.length) {
            return false;
        }
        return Arrays.equals(Arrays.copyOfRange(data, data.length - end.length, data.length), end);
    }

    private static void pause() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
