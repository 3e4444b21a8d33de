package com.zebra.sdk.printer.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.graphics.internal.ZebraImageAndroid;
import com.zebra.sdk.printer.FileDeletionOption;
import com.zebra.sdk.printer.FirmwareUpdateHandler;
import com.zebra.sdk.printer.PrinterAlert;
import com.zebra.sdk.printer.PrinterStatus;
import com.zebra.sdk.printer.TcpPortStatus;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;
import com.zebra.sdk.settings.SettingsException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import printerstandin.PrinterStandIn;

/** The extended printer over a printer from the SDK factory, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ZebraPrinterLinkOsImplTest {

    /**
     * Holds every server and connection made by connect(), so tearDown also shuts down the second
     * printer of the profile test.
     */
    private final List<PrinterStandIn> standIns = new ArrayList<PrinterStandIn>();
    private final List<TcpConnection> connections = new ArrayList<TcpConnection>();
    private PrinterStandIn standIn;
    private ZebraPrinterLinkOs printer;

    private ZebraPrinterLinkOs connect(PrinterStandIn p) throws Exception {
        // The TCP port is read back with getTcpPort() after start rather than fixed.
        p.start(0, 0);
        standIns.add(p);
        TcpConnection c = new TcpConnection("127.0.0.1", p.getTcpPort());
        connections.add(c);
        return new ZebraPrinterLinkOsImpl(ZebraPrinterFactory.getInstance(c));
    }

    @Before
    public void setUp() throws Exception {
        standIn = new PrinterStandIn("ZPL");
        printer = connect(standIn);
    }

    @After
    public void tearDown() throws Exception {
        for (TcpConnection c : connections) {
            c.close();
        }
        for (PrinterStandIn p : standIns) {
            p.extended.stopFtp();
            p.stop();
        }
        // fetchesFileOverFtp sets this property to its own FTP port, and clearing it keeps that
        // port out of later tests in the same JVM.
        System.clearProperty("printer.ftp.port");
    }

    private File tempFile(byte[] content) throws Exception {
        File f = File.createTempFile("t-sdk", ".bin");
        f.deleteOnExit();
        Files.write(f.toPath(), content);
        return f;
    }

    @Test
    public void extendedPrinterEndToEnd() throws Exception {
        Map<String, String> values = new LinkedHashMap<String, String>();
        values.put("print.tone", "20.0");
        values.put("media.type", "continuous");
        printer.setSettings(values);
        // Map equality ignores order; the LinkedHashMap only keeps the key list that is passed in
        // stable.
        assertEquals(values, printer.getSettingsValues(new ArrayList<String>(values.keySet())));

        // The content holds ZPL's ^ and ~ prefix characters, so the round trip checks that they
        // are stored as data.
        byte[] note = "note ^XA~ 1".getBytes();
        printer.storeFileOnPrinter(note, "E:NOTE.TXT");
        assertTrue(Arrays.asList(printer.retrieveFileNames()).contains("E:NOTE.TXT"));
        assertArrayEquals(note, printer.getObjectFromPrinter("E:NOTE.TXT"));

        printer.printNetworkConfigurationLabel();
        // The head opened on the server side must show in the next status as head open and not
        // ready.
        standIn.extended.headOpen = true;
        PrinterStatus status = printer.getCurrentStatus();
        assertTrue(status.isHeadOpen && !status.isReadyToPrint);
        assertTrue(standIn.getLabels().get(0).startsWith("NETWORK CONFIGURATION"));

        // Stores format E:BADGE.ZPL with text field 1 and, through ^XG, graphic field 2; the next
        // label is expected at index 1.
        printer.sendCommand("^XA^DFE:BADGE.ZPL^FS^FO20,20^A0N,30,30^FN1^FS^FO20,80^XG^FN2^FS^XZ");
        ZebraImageAndroid photo = new ZebraImageAndroid(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        // Map keys are field numbers: the 16 x 16 bitmap fills field 2, and "Ada" fills field 1.
        printer.printStoredFormatWithVarGraphics("E:BADGE.ZPL", Collections.singletonMap(2, photo), Collections.singletonMap(1, "Ada"), "UTF-8");
        // The result is unused; this query waits for a reply and comes before the labels are read.
        printer.getCurrentStatus();
        String label = standIn.getLabels().get(1);
        // Expects the image stored as R:VG2.GRF and referenced by field 2; the label text serves
        // as the failure message.
        assertTrue(label, label.contains("^FN1^FDAda") && label.contains("^FN2^FDR:VG2.GRF"));
        assertTrue(standIn.getFiles().containsKey("R:VG2.GRF"));
    }

    @Test
    public void fontsStoredIntactFromEachKindOfStream() throws Exception {
        byte[] font = new byte[700];
        for (int i = 0; i < font.length; i++) {
            // 700 bytes of the repeating pattern 0, 1 … 255, 0 …, so any dropped, moved or altered
            // byte shows.
            font[i] = (byte) i;
        }
        // The name has no extension and is expected back as E:FILE.TTE.
        printer.downloadTteFont(tempFile(font).getPath(), "E:FILE");
        printer.downloadTtfFont(new ByteArrayInputStream(font), "E:MARK.TTF");
        // no mark, and available() is 0 at the end of the first part
        printer.downloadTtfFont(new SequenceInputStream(new ByteArrayInputStream(font, 0, 300),
                new ByteArrayInputStream(font, 300, 400)), "E:NOMARK");
        assertEquals(3, printer.retrieveFileNames(new String[] {"TTE", "TTF"}).length);
        for (String name : new String[] {"E:FILE.TTE", "E:MARK.TTF", "E:NOMARK.TTF"}) {
            // E:NOMARK.TTF must hold all 700 bytes, not only the 300 before the first part ends.
            assertArrayEquals(name, font, standIn.getFiles().get(name));
        }
    }

    @Test
    public void removeAlertDropsOnlyThatAlert() throws Exception {
        printer.configureAlerts(Arrays.asList(new PrinterAlert("PAPER OUT", "TCP", true, false, "127.0.0.1", 9200, false),
                new PrinterAlert("HEAD OPEN", "TCP", true, true, "127.0.0.1", 9200, false)));
        printer.configureAlert(new PrinterAlert("HEAD OPEN", "SNMP", true, false, "127.0.0.1", 162, true));
        // The address and port differ from the configured HEAD OPEN TCP alert, yet that alert is
        // expected to go while HEAD OPEN over SNMP stays.
        printer.removeAlert(new PrinterAlert("HEAD OPEN", "TCP", true, true, "", 0, false));
        List<String> left = new ArrayList<String>();
        for (PrinterAlert a : printer.getConfiguredAlerts()) {
            left.add(a.getCondition() + "/" + a.getDestination());
        }
        assertEquals(Arrays.asList("PAPER OUT/TCP", "HEAD OPEN/SNMP"), left);
        printer.removeAllAlerts();
        assertTrue(printer.getConfiguredAlerts().isEmpty());
    }

    @Test
    public void rejectsBadSettingsAndClocks() throws Exception {
        assertThrows(SettingsException.class, () -> printer.getSettingValue("no.such.setting"));
        assertThrows(SettingsException.class, () -> printer.setSetting("appl.name", "V9"));
        assertThrows(SettingsException.class, () -> printer.setSetting("print.tone", "31"));
        // After the refused set, the earlier 15.0 must remain, so a rejected value leaves the
        // setting unchanged.
        assertEquals("15.0", printer.getSettingValue("print.tone"));

        // The format is month-day-year with seconds; the bad inputs lack seconds or use month 13
        // and day 45.
        printer.setClock("12-31-2026 23:59:58");
        for (String bad : new String[] {"2026-12-31 23:59", "13-45-2026 10:00:00"}) {
            assertThrows(ZebraIllegalArgumentException.class, () -> printer.setClock(bad));
        }
        assertEquals("12-31-2026 23:59:58", printer.getSettingValue("rtc.date") + " " + printer.getSettingValue("rtc.time"));
    }

    @Test
    public void profileCarriesSettingsAndFilesToFreshPrinter() throws Exception {
        printer.setSetting("print.tone", "25.0");
        printer.storeFileOnPrinter("^XA^XZ".getBytes(), "E:KEEP.ZPL");
        File profile = File.createTempFile("t-sdk", ".zprofile");
        profile.deleteOnExit();
        printer.createProfile(profile.getPath());

        PrinterStandIn fresh = new PrinterStandIn("ZPL");
        // This file exists only on the fresh printer; FileDeletionOption.ALL must delete it before
        // the profile's files arrive.
        fresh.getFiles().put("E:OLD.TXT", new byte[] {1});
        ZebraPrinterLinkOs other = connect(fresh);
        other.loadProfile(profile.getPath(), FileDeletionOption.ALL, false);
        assertEquals(Arrays.asList("E:KEEP.ZPL"), Arrays.asList(other.retrieveFileNames()));
        assertEquals("25.0", other.getSettingValue("print.tone"));
    }

    @Test
    public void firmwareUpdateReportsProgressOrTimesOut() throws Exception {
        byte[] firmware = new byte[10000];
        Arrays.fill(firmware, (byte) 'x');
        // The first 11 bytes are the line "V2.0-TEST\r\n", and that version is expected in
        // printerOnline and in appl.name.
        System.arraycopy("V2.0-TEST\r\n".getBytes(), 0, firmware, 0, 11);
        final List<String> events = new ArrayList<String>();
        FirmwareUpdateHandler handler = new FirmwareUpdateHandler() {
            public void progressUpdate(int written, int total) {
                events.add(written + "/" + total);
            }

            public void printerOnline(ZebraPrinterLinkOs p, String version) {
                events.add(version);
            }
        };
        standIn.extended.firmwareRestartMillis = 100;
        printer.updateFirmware(tempFile(firmware).getPath(), 5000, handler);
        // Progress comes in 4096-byte steps: 4096, then 8192, then the last 1808 bytes reach
        // 10000, followed by the version once the printer is back.
        assertEquals(Arrays.asList("4096/10000", "8192/10000", "10000/10000", "V2.0-TEST"), events);
        assertEquals("V2.0-TEST", printer.getSettingValue("appl.name"));

        // A 60000 ms restart cannot fit in the 600 ms timeout, so TimeoutException is expected.
        standIn.extended.firmwareRestartMillis = 60000;
        // Index 1 held '2', so the file now carries V3.0-TEST rather than the installed V2.0-TEST.
        firmware[1] = '3';
        assertThrows(TimeoutException.class, () -> printer.updateFirmware(tempFile(firmware).getPath(), 600, handler));
    }

    @Test
    public void portStatusNeedsTheCommunityName() throws Exception {
        printer.setSetting("snmp.get_community_name", "secret");
        // The client has not yet been given the name set on the printer, so the query must fail.
        assertThrows(ConnectionException.class, () -> printer.getPortStatus());
        printer.setGetCommunityName("secret");
        List<String> ports = new ArrayList<String>();
        for (TcpPortStatus p : printer.getPortStatus()) {
            ports.add(p.portNumber + " " + p.status + " " + p.remoteIpAddress);
        }
        int port = standIn.getTcpPort();
        assertEquals(Arrays.asList(port + " LISTEN ", port + " ESTABLISHED 127.0.0.1"), ports);
    }

    @Test
    public void fetchesFileOverFtp() throws Exception {
        // startFtp(0) returns the FTP server's port, which is passed on through the
        // printer.ftp.port property.
        System.setProperty("printer.ftp.port", String.valueOf(standIn.extended.startFtp(0)));
        byte[] log = "line 1\r\nline 2\r\n".getBytes();
        printer.storeFileOnPrinter(log, "E:LOG.TXT");
        // The CRLF line ends must come back byte for byte; null selects the default credentials.
        assertArrayEquals(log, printer.getObjectFromPrinterViaFtp("E:LOG.TXT", null));
    }
}
