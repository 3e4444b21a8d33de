// Stand-in for the printer SDK's printer status.
package com.zebra.sdk.printer;

public abstract class PrinterStatus {

    /**
     * This stub has only four status flags; the SDK's status also has flags such as isRibbonOut
     * and isHeadTooHot.
     */
    public boolean isPaused;
    public boolean isHeadOpen;
    public boolean isPaperOut;

    /**
     * Not paused, head closed and paper in.
     */
    public boolean isReadyToPrint;
}
