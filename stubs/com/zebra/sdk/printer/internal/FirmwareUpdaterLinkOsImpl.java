// Stand-in for the printer SDK's firmware updater: sends the firmware, waits for the printer to return with it.
package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.FirmwareUpdateHandler;
import com.zebra.sdk.printer.FirmwareUpdaterLinkOs;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.util.internal.Sleeper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.TimeoutException;

/**
 * The firmware goes out after SGD do "device.download_firmware" "size"; its first line is its version.
 * The printer then restarts and comes back reporting that version as "appl.name".
 */
public class FirmwareUpdaterLinkOsImpl implements FirmwareUpdaterLinkOs {

    private static final long DEFAULT_TIMEOUT = 10 * 60 * 1000;
    private static final int CHUNK = 4096;
    private static final long POLL_INTERVAL = 250;

    private final ZebraPrinterLinkOs printer;

    public FirmwareUpdaterLinkOsImpl(ZebraPrinterLinkOs printer) {
        this.printer = printer;
    }

    public void updateFirmware(String firmwareFilePath, FirmwareUpdateHandler handler) throws ConnectionException, ZebraPrinterLanguageUnknownException, ZebraIllegalArgumentException, DiscoveryException, TimeoutException, FileNotFoundException {
        updateFirmware(firmwareFilePath, DEFAULT_TIMEOUT, handler);
    }

    /**
     * Unlike the SDK, this stub sends the firmware even when the printer already runs the file's
     * version; the SDK's updateFirmware checks the version first and skips the download when the
     * versions match.
     */
    public void updateFirmware(String firmwareFilePath, long timeout, FirmwareUpdateHandler handler) throws ConnectionException, ZebraPrinterLanguageUnknownException, ZebraIllegalArgumentException, DiscoveryException, TimeoutException, FileNotFoundException {
        long deadline = System.currentTimeMillis() + timeout;
        byte[] firmware;
        try (InputStream in = new FileInputStream(firmwareFilePath)) {
            firmware = in.readAllBytes();
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        }
        String version = new String(firmware).split("\r?\n", 2)[0].trim();
        if (version.isEmpty()) {
            throw new ZebraIllegalArgumentException("Not a firmware file: " + firmwareFilePath);
        }

        Connection c = printer.getConnection();
        c.write(("! U1 do \"device.download_firmware\" \"" + firmware.length + "\"\r\n").getBytes());
        for (int written = 0; written < firmware.length;) {
            int end = Math.min(written + CHUNK, firmware.length);
            c.write(Arrays.copyOfRange(firmware, written, end));
            written = end;
            handler.progressUpdate(written, firmware.length);
        }

        // The printer restarts: reconnect until it reports the new version.
        c.close();
        while (true) {
            if (System.currentTimeMillis() >= deadline) {
                throw new TimeoutException("The printer did not come back with firmware " + version);
            }
            Sleeper.sleep(POLL_INTERVAL);
            try {
                c.open();
                if (version.equals(SGD.GET("appl.name", c))) {
                    break;
                }
                c.close();
            } catch (ConnectionException e) {
                // still restarting
            }
        }
        handler.printerOnline(new ZebraPrinterLinkOsImpl(ZebraPrinterFactory.getInstance(c)), version);
    }
}
