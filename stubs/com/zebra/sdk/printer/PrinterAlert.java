// Stand-in for the printer SDK's alert: a printer condition reported to a destination.
package com.zebra.sdk.printer;

/**
 * Condition and destination are names such as "PAPER OUT" and "TCP"; neither may hold ',' or '|'.
 */
public class PrinterAlert {

    /**
     * The condition and destination are plain strings in this stub, whereas the SDK's PrinterAlert
     * takes them as AlertCondition and AlertDestination enums.
     */
    private final String condition;
    private final String destination;
    private final boolean onSet;
    private final boolean onClear;
    private final String destinationAddress;
    private final int port;
    private final boolean quiet;

    /**
     * onSet, onClear: report when the condition starts, ends. An alert with both off is dropped.
     */
    public PrinterAlert(String condition, String destination, boolean onSet, boolean onClear, String destinationAddress, int port, boolean quiet) {
        this.condition = condition;
        this.destination = destination;
        this.onSet = onSet;
        this.onClear = onClear;
        this.destinationAddress = destinationAddress;
        this.port = port;
        this.quiet = quiet;
    }

    public String getCondition() {
        return condition;
    }

    public String getDestination() {
        return destination;
    }

    public boolean isOnSet() {
        return onSet;
    }

    public boolean isOnClear() {
        return onClear;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public int getPort() {
        return port;
    }

    public boolean isQuiet() {
        return quiet;
    }
}
