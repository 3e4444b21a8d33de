// Stand-in for the printer SDK's description of one printer drive.
package com.zebra.sdk.printer;

public class StorageInfo {

    /**
     * The SDK's StorageInfo also carries driveType and isPersistent.
     */
    public final char driveLetter;
    public final long bytesFree;

    public StorageInfo(char driveLetter, long bytesFree) {
        this.driveLetter = driveLetter;
        this.bytesFree = bytesFree;
    }
}
