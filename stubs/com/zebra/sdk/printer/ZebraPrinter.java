// Stand-in for the printer SDK's printer interface (the members the app and the extended printer call).
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ProgressMonitor;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.graphics.ZebraImageI;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

public interface ZebraPrinter {

    void calibrate() throws ConnectionException;

    Connection getConnection();

    void setConnection(Connection c);

    PrinterLanguage getPrinterControlLanguage();

    /**
     * The variable fields of a format's text.
     */
    FieldDescriptionData[] getVariableFields(String formatText);

    void printConfigurationLabel() throws ConnectionException;

    /**
     * Prints image at x,y scaled to width x height (0 or less keeps that dimension of the image).
     * insideFormat: the caller has opened a format (ZPL) or label (CPCL) and closes it itself.
     */
    void printImage(ZebraImageI image, int x, int y, int width, int height, boolean insideFormat) throws ConnectionException;

    void printImage(String pathName, int x, int y) throws ConnectionException, IOException;

    void printImage(String pathName, int x, int y, int width, int height, boolean insideFormat) throws ConnectionException, IOException;

    void printStoredFormat(String formatName, Map<Integer, String> vars) throws ConnectionException;

    void printStoredFormat(String formatName, Map<Integer, String> vars, String encoding) throws ConnectionException, UnsupportedEncodingException;

    void printStoredFormat(String formatName, String[] vars) throws ConnectionException;

    void printStoredFormat(String formatName, String[] vars, String encoding) throws ConnectionException, UnsupportedEncodingException;

    void reset() throws ConnectionException;

    void restoreDefaults() throws ConnectionException;

    /**
     * Names of the files stored on the printer, with their drive, e.g. "R:LABEL.ZPL".
     */
    String[] retrieveFileNames() throws ConnectionException, ZebraIllegalArgumentException;

    /**
     * As retrieveFileNames(), only the names whose extension is one of extensions (any case).
     */
    String[] retrieveFileNames(String[] extensions) throws ConnectionException, ZebraIllegalArgumentException;

    byte[] retrieveFormatFromPrinter(String formatName) throws ConnectionException;

    void sendCommand(String command) throws ConnectionException;

    void sendFileContents(String sourceFile) throws ConnectionException;

    void sendFileContents(String sourceFile, ProgressMonitor monitor) throws ConnectionException;

    void storeImage(String imageName, ZebraImageI image, int desiredWidth, int desiredHeight) throws ConnectionException, ZebraIllegalArgumentException;

    void storeImage(String imageName, String loadedImagePath, int desiredWidth, int desiredHeight) throws ConnectionException, ZebraIllegalArgumentException, IOException;
}
