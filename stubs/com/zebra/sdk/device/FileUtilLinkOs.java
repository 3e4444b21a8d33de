// Stand-in for the printer SDK's file operations on a printer's drives.
package com.zebra.sdk.device;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.StorageInfo;

import java.io.IOException;
import java.util.List;

/**
 * Printer file names carry their drive, e.g. "E:LOGO.PNG"; a name without one goes to E:.
 */
public interface FileUtilLinkOs {

    /**
     * Stores the file under its own name on E:.
     */
    void storeFileOnPrinter(String fileName) throws ConnectionException, IOException, ZebraIllegalArgumentException;

    void storeFileOnPrinter(String fileName, String destinationLocation) throws ConnectionException, IOException, ZebraIllegalArgumentException;

    void storeFileOnPrinter(byte[] fileContent, String destinationFileName) throws ConnectionException, ZebraIllegalArgumentException;

    /**
     * Deletes the file; "*" in the name matches any characters, e.g. "E:*.*".
     */
    void deleteFile(String pathname) throws ConnectionException;

    byte[] getObjectFromPrinter(String fileName) throws ConnectionException, ZebraIllegalArgumentException;

    /**
     * Fetches the file over FTP from the printer's network address. Credentials are "user:password",
     * or null for the printer's default ones.
     */
    byte[] getObjectFromPrinterViaFtp(String fileName, String nonDefaultLogFileCredentials) throws ConnectionException, ZebraIllegalArgumentException;

    /**
     * The file as the command that stores it again when sent to a printer.
     */
    byte[] getPrinterDownloadableObjectFromPrinter(String pathname) throws ConnectionException, ZebraIllegalArgumentException;

    List<StorageInfo> getStorageInfo() throws ConnectionException;
}
