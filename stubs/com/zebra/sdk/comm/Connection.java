// Stand-in for the printer SDK's connection interface: a byte channel to a printer.
package com.zebra.sdk.comm;

public interface Connection {

    void open() throws ConnectionException;

    void close() throws ConnectionException;

    boolean isConnected();

    void write(byte[] data) throws ConnectionException;

    /**
     * Returns what has arrived so far, possibly nothing.
     */
    byte[] read() throws ConnectionException;

    int bytesAvailable() throws ConnectionException;

    /**
     * Writes data, waits up to initialResponseTimeout ms for a first byte, then reads until
     * responseCompletionTimeout ms pass with nothing new or, when terminator is not null, until
     * what was read ends with it.
     */
    byte[] sendAndWaitForResponse(byte[] data, int initialResponseTimeout, int responseCompletionTimeout, String terminator) throws ConnectionException;
}
