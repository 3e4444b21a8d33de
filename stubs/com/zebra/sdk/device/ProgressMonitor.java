// Stand-in for the printer SDK's progress callback for long transfers.
package com.zebra.sdk.device;

public interface ProgressMonitor {

    /**
     * Called as a transfer goes on with the bytes written so far and the total.
     */
    void updateProgress(int bytesWritten, int totalBytes);
}
