// Stand-in for the printer SDK's shared printer core: what the ZPL and the CPCL printer do alike.
package com.zebra.sdk.printer.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ProgressMonitor;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.graphics.ZebraImageI;
import com.zebra.sdk.graphics.internal.ZebraImageAndroid;
import com.zebra.sdk.printer.ZebraPrinter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class GenericPrinter implements ZebraPrinter {

    protected Connection connection;

    protected GenericPrinter(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection c) {
        connection = c;
    }

    public void sendCommand(String command) throws ConnectionException {
        connection.write(command.getBytes());
    }

    public void sendFileContents(String sourceFile) throws ConnectionException {
        sendFileContents(sourceFile, null);
    }

    public void sendFileContents(String sourceFile, ProgressMonitor monitor) throws ConnectionException {
        File file = new File(sourceFile);
        int total = (int) file.length();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[4096];
            int written = 0;
            int count;
            while ((count = in.read(buffer)) != -1) {
                connection.write(Arrays.copyOf(buffer, count));
                written += count;
                if (monitor != null) {
                    monitor.updateProgress(written, total);
                }
            }
        } catch (IOException e) {
            throw new ConnectionException("Could not send " + sourceFile + ": " + e.getLocalizedMessage());
        }
    }

    public void printImage(ZebraImageI image, int x, int y, int width, int height, boolean insideFormat) throws ConnectionException {
        int w = width > 0 ? width : image.getWidth();
        int h = height > 0 ? height : image.getHeight();
        sendCommand(imageCommand(toMonochrome(image, w, h), w, h, x, y, insideFormat));
    }

    public void printImage(String pathName, int x, int y) throws ConnectionException, IOException {
        printImage(pathName, x, y, 0, 0, false);
    }

    public void printImage(String pathName, int x, int y, int width, int height, boolean insideFormat) throws ConnectionException, IOException {
        printImage(loadImage(pathName), x, y, width, height, insideFormat);
    }

    public void storeImage(String imageName, ZebraImageI image, int desiredWidth, int desiredHeight) throws ConnectionException, ZebraIllegalArgumentException {
        if (imageName == null || imageName.trim().isEmpty()) {
            throw new ZebraIllegalArgumentException("Invalid image name");
        }
        int w = desiredWidth > 0 ? desiredWidth : image.getWidth();
        int h = desiredHeight > 0 ? desiredHeight : image.getHeight();
        sendCommand(storeImageCommand(graphicName(imageName.trim()), toMonochrome(image, w, h), w, h));
    }

    public void storeImage(String imageName, String loadedImagePath, int desiredWidth, int desiredHeight) throws ConnectionException, ZebraIllegalArgumentException, IOException {
        storeImage(imageName, loadImage(loadedImagePath), desiredWidth, desiredHeight);
    }

    public void printStoredFormat(String formatName, Map<Integer, String> vars) throws ConnectionException {
        connection.write(storedFormatCommand(formatName, new TreeMap<Integer, String>(vars)).getBytes());
    }

    public void printStoredFormat(String formatName, Map<Integer, String> vars, String encoding) throws ConnectionException, UnsupportedEncodingException {
        connection.write(storedFormatCommand(formatName, new TreeMap<Integer, String>(vars)).getBytes(encoding));
    }

    public void printStoredFormat(String formatName, String[] vars) throws ConnectionException {
        printStoredFormat(formatName, toFieldMap(vars));
    }

    public void printStoredFormat(String formatName, String[] vars, String encoding) throws ConnectionException, UnsupportedEncodingException {
        printStoredFormat(formatName, toFieldMap(vars), encoding);
    }

    public String[] retrieveFileNames(String[] extensions) throws ConnectionException, ZebraIllegalArgumentException {
        List<String> names = new ArrayList<String>();
        for (String name : retrieveFileNames()) {
            String extension = name.substring(name.lastIndexOf('.') + 1);
            for (String wanted : extensions) {
                if (name.contains(".") && extension.equalsIgnoreCase(wanted)) {
                    names.add(name);
                    break;
                }
            }
        }
        return names.toArray(new String[0]);
    }

    /**
     * The file names of a directory listing: each line "* D:NAME.EXT size" gives D:NAME.EXT.
     */
    protected static String[] parseDirectoryListing(String listing) {
        List<String> names = new ArrayList<String>();
        for (String line : listing.split("\r?\n")) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length >= 2 && parts[0].equals("*")) {
                names.add(parts[1]);
            }
        }
        return names.toArray(new String[0]);
    }

    /**
     * name with a drive ("R:" when it has none) and the extension .GRF.
     */
    protected static String graphicName(String name) {
        String withDrive = name.indexOf(':') == 1 ? name : "R:" + name;
        int dot = withDrive.lastIndexOf('.');
        return (dot > 1 ? withDrive.substring(0, dot) : withDrive) + ".GRF";
    }

    /**
     * The image at width x height as 1-bit rows, (width + 7) / 8 bytes a row, a set bit for a dark
     * pixel (luminance under half, transparent pixels count as white).
     */
    public static byte[] toMonochrome(ZebraImageI image, int width, int height) {
        int[] pixels = image.getPixels(width, height);
        int bytesPerRow = (width + 7) / 8;
        byte[] bits = new byte[bytesPerRow * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int argb = pixels[row * width + col];
                int alpha = (argb >>> 24) & 0xFF;
                int luminance = (299 * ((argb >> 16) & 0xFF) + 587 * ((argb >> 8) & 0xFF) + 114 * (argb & 0xFF)) / 1000;
                if (alpha >= 128 && luminance < 128) {
                    bits[row * bytesPerRow + col / 8] |= (byte) (0x80 >> (col % 8));
                }
            }
        }
        return bits;
    }

    public static String toHex(byte[] data) {
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data) {
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString().toUpperCase();
    }

    private static ZebraImageI loadImage(String pathName) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(pathName);
        if (bitmap == null) {
            throw new IOException("Could not read image " + pathName);
        }
        return new ZebraImageAndroid(bitmap);
    }

    private static Map<Integer, String> toFieldMap(String[] vars) {
        Map<Integer, String> map = new TreeMap<Integer, String>();
        for (int i = 0; i < vars.length; i++) {
            map.put(i + 1, vars[i]);
        }
        return map;
    }

    /**
     * The language's command that prints 1-bit graphic bits of width x height at x,y.
     */
    protected abstract String imageCommand(byte[] bits, int width, int height, int x, int y, boolean insideFormat);

    /**
     * The language's command that stores 1-bit graphic bits on the printer as fileName.
     */
    protected abstract String storeImageCommand(String fileName, byte[] bits, int width, int height);

    /**
     * The language's command that prints stored format formatName with vars, in field order.
     */
    protected abstract String storedFormatCommand(String formatName, Map<Integer, String> vars);
}
