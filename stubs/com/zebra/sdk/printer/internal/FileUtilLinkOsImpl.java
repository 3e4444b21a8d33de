// Stand-in for the printer SDK's file operations: store, read back, delete, drives, FTP.
package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.FileUtilLinkOs;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.printer.StorageInfo;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;
import com.zebra.sdk.util.internal.FontConverterHelper;
import com.zebra.sdk.util.internal.Sleeper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Files go out with FontConverterHelper's download header. "^XA^HZO,D:NAME.EXT^XZ" is answered with
 * the file as that same download ("\"?\"" when there is none); SGD do "file.delete" deletes and
 * "file.drives" answers "D:free,D:free,..." in bytes. Over FTP the printer (at its "ip.addr")
 * serves each file by its name in the top directory, on the port of system property
 * "printer.ftp.port" (default 21).
 */
public class FileUtilLinkOsImpl implements FileUtilLinkOs {

    private static final String DEFAULT_FTP_CREDENTIALS = "printer:printer";
    private static final int TIMEOUT = 5000;

    private final ZebraPrinterLinkOs printer;

    public FileUtilLinkOsImpl(ZebraPrinterLinkOs printer) {
        this.printer = printer;
    }

    public void storeFileOnPrinter(String fileName) throws ConnectionException, IOException, ZebraIllegalArgumentException {
        storeFileOnPrinter(fileName, new File(fileName).getName());
    }

    public void storeFileOnPrinter(String fileName, String destinationLocation) throws ConnectionException, IOException, ZebraIllegalArgumentException {
        try (InputStream in = new FileInputStream(fileName)) {
            storeFileOnPrinter(in.readAllBytes(), destinationLocation);
        }
    }

    public void storeFileOnPrinter(byte[] fileContent, String destinationFileName) throws ConnectionException, ZebraIllegalArgumentException {
        if (destinationFileName == null || destinationFileName.trim().isEmpty()) {
            throw new ZebraIllegalArgumentException("Invalid file name");
        }
        Connection c = printer.getConnection();
        c.write(FontConverterHelper.getDownloadHeader(destinationFileName.trim(), fileContent.length).getBytes());
        c.write(fileContent);
    }

    public void deleteFile(String pathname) throws ConnectionException {
        printer.getConnection().write(("! U1 do \"file.delete\" \"" + withDrive(pathname) + "\"\r\n").getBytes());
    }

    public byte[] getObjectFromPrinter(String fileName) throws ConnectionException, ZebraIllegalArgumentException {
        byte[] download = getPrinterDownloadableObjectFromPrinter(fileName);
        return Arrays.copyOfRange(download, headerLength(download), download.length);
    }

    public byte[] getPrinterDownloadableObjectFromPrinter(String pathname) throws ConnectionException, ZebraIllegalArgumentException {
        Connection c = printer.getConnection();
        c.write(("^XA^HZO," + withDrive(pathname) + "^XZ").getBytes());
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        long deadline = System.currentTimeMillis() + TIMEOUT;
        int total = -1;
        while (total < 0 || reply.size() < total) {
            byte[] chunk = c.read();
            reply.write(chunk, 0, chunk.length);
            if (chunk.length > 0) {
                deadline = System.currentTimeMillis() + TIMEOUT;
            } else if (System.currentTimeMillis() >= deadline) {
                throw new ConnectionException("No reply from the printer for " + pathname);
            } else {
                Sleeper.sleep(5);
            }
            byte[] got = reply.toByteArray();
            if (got.length >= 3 && got[0] == '"') {
                throw new ZebraIllegalArgumentException("No such file on the printer: " + pathname);
            }
            int header = headerLength(got);
            if (total < 0 && header > 0) {
                String[] fields = new String(got, 0, header).split(",");
                total = header + Integer.parseInt(fields[3]);
            }
        }
        return Arrays.copyOf(reply.toByteArray(), total);
    }

    public List<StorageInfo> getStorageInfo() throws ConnectionException {
        List<StorageInfo> drives = new ArrayList<StorageInfo>();
        for (String drive : SGD.DO("file.drives", "", printer.getConnection()).split(",")) {
            if (drive.indexOf(':') == 1) {
                drives.add(new StorageInfo(drive.charAt(0), Long.parseLong(drive.substring(2).trim())));
            }
        }
        return drives;
    }

    public byte[] getObjectFromPrinterViaFtp(String fileName, String nonDefaultLogFileCredentials) throws ConnectionException, ZebraIllegalArgumentException {
        String credentials = nonDefaultLogFileCredentials == null ? DEFAULT_FTP_CREDENTIALS : nonDefaultLogFileCredentials;
        String address = SGD.GET("ip.addr", printer.getConnection());
        if (address.isEmpty() || address.equals("?")) {
            throw new ConnectionException("The printer has no network address");
        }
        try {
            URLConnection ftp = new URL("ftp://" + credentials + "@" + address + ":" + System.getProperty("printer.ftp.port", "21") + "/" + withDrive(fileName)).openConnection();
            ftp.setConnectTimeout(TIMEOUT);
            ftp.setReadTimeout(TIMEOUT);
            try (InputStream in = ftp.getInputStream()) {
                return in.readAllBytes();
            }
        } catch (IOException e) {
            throw new ConnectionException("Could not get " + fileName + " over FTP: " + e.getLocalizedMessage());
        }
    }

    private static String withDrive(String name) {
        return name.indexOf(':') == 1 ? name : "E:" + name;
    }

    /**
     * The length of the download header "~DY...,,"  at the start of data (its fifth comma ends it),
     * 0 while incomplete.
     */
    private static int headerLength(byte[] data) {
        int commas = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] == ',' && ++commas == 5) {
                return i + 1;
            }
        }
        return 0;
    }
}
