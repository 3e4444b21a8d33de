/*
 * Tests the Choose Printer screen: discovery lists a network PrinterStandIn alongside a bonded
 * Bluetooth device, a tapped printer becomes the selected one, and the manual add dialog, its
 * input rules and a USB printer are covered. Before each test a ZPL PrinterStandIn starts and the
 * discovery property is pointed at its UDP port, and afterwards both are undone. For USB, the
 * PrinterUsbConnection shadow pipes bulk transfers to the same PrinterStandIn, so a file printed
 * from Print Preview is checked byte for byte. selected formats the current selection as class,
 * address and port for comparisons.
 */
package com.zebra.android.zebrautilities.screens.chooseprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.zebrautilities.R;
import com.zebra.android.zebrautilities.StartTest;
import com.zebra.android.zebrautilities.TestPrinters;
import com.zebra.android.zebrautilities.screens.files.PrintPreview;
import com.zebra.android.zebrautilities.util.ZebraUtilitiesOptions;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterNetwork;

import java.io.File;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import printerstandin.PrinterStandIn;

@RunWith(RobolectricTestRunner.class)
public class ChoosePrinterTest {

    /**
     * The field is static so that the PrinterUsbConnection shadow, which the framework creates,
     * can reach the PrinterStandIn started for the current test.
     */
    static PrinterStandIn standIn;

    @Before
    public void start() throws IOException {
        standIn = new PrinterStandIn("ZPL");
        standIn.start(0, 0);
        System.setProperty("printer.discovery.address", "127.0.0.1:" + standIn.getUdpPort());
    }

    @After
    public void stop() throws IOException {
        System.clearProperty("printer.discovery.address");
        standIn.stop();
    }

    /** A new launcher (an app start), then Choose Printer from its options menu. */
    static ChoosePrinterScreen open() throws Exception {
        return (ChoosePrinterScreen) StartTest.menu(StartTest.launch(), R.id.choose_printer, ChoosePrinterScreen.class);
    }

    static String selected() {
        DiscoveredPrinter p = ZebraUtilitiesOptions.getSelectedPrinter();
        // PORT_NUMBER comes from the discovery data, and a USB printer has none, so its text ends
        // in ":null".
        return p == null ? null : p.getClass().getSimpleName() + " " + p.address + ":" + p.getDiscoveryDataMap().get("PORT_NUMBER");
    }

    @Test
    public void listsSelectsAndAddsPrinters() throws Exception {
        BluetoothDevice bonded = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(bonded).setName("BT-PRINTER");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(bonded));
        ChoosePrinterScreen screen = open();
        ListView list = (ListView) screen.findViewById(R.id.discoveredPrintersList);
        // Two rows are expected: the bonded Bluetooth device and the discovered network
        // PrinterStandIn.
        TestPrinters.waitFor(() -> list.getCount() == 2);
        // The two rows may come in either order, so the network row's index is found by its type
        // and the Bluetooth row is the other one.
        int network = list.getItemAtPosition(0) instanceof DiscoveredPrinterNetwork ? 0 : 1;
        assertEquals("00:11:22:33:44:55", ((DiscoveredPrinter) list.getItemAtPosition(1 - network)).address);
        View row = list.getAdapter().getView(network, null, list);
        // The second text line of the row shows what discovery reported for the PrinterStandIn.
        assertEquals("STANDIN-ZPL", ((TextView) row.findViewById(R.id.list_item_text_2)).getText().toString());
        // Tapping a row both selects the printer and finishes the screen.
        list.performItemClick(row, network, network);
        assertTrue(screen.isFinishing());
        String tapped = "DiscoveredPrinterNetwork 127.0.0.1:" + standIn.getTcpPort();
        assertEquals(tapped, selected());

        // A new launcher still reports the earlier choice, so the selection outlives the
        // activities.
        ChoosePrinterScreen again = open();
        assertEquals(tapped, selected());
        again.findViewById(R.id.add_printer_button).performClick();
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.ipAddressInput)).setText("localhost");
        EditText port = (EditText) add.findViewById(R.id.portInput);
        port.setText("abc");
        add.findViewById(R.id.manual_add_printer_button).performClick();
        // A bad port shows an error dialog with the allowed range, leaves the selection unchanged
        // and keeps the screen open.
        assertEquals("Invalid port: abc (1 to 65535)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(tapped, selected());
        assertFalse(again.isFinishing());
        port.setText(String.valueOf(standIn.getTcpPort()));
        add.findViewById(R.id.manual_add_printer_button).performClick();
        // The host is stored as typed ("localhost"), not resolved to 127.0.0.1.
        assertEquals("DiscoveredPrinterNetwork localhost:" + standIn.getTcpPort(), selected());
        assertTrue(again.isFinishing());
    }

    @Test
    public void inputRules() throws Exception {
        // Each row is the boolean passed first, the address and the port. The true rows hold a
        // blank address and a MAC with only five octets, and the false rows hold ports 0, 65536
        // and "abc" and an empty host.
        String[][] bad = { { "true", " ", "" }, { "true", "00:11:22:33:44", "" }, { "false", "host", "0" },
                { "false", "host", "65536" }, { "false", "host", "abc" }, { "false", "", "9100" } };
        for (String[] in : bad) {
            try {
                ChoosePrinterScreen.getPrinterFromInput(Boolean.parseBoolean(in[0]), in[1], in[2]);
                fail(in[1] + " " + in[2]);
            } catch (PrinterConnectionIllegalArgumentException e) {
                // Every rejection must carry a message that is not empty.
                assertFalse(e.getMessage().isEmpty());
            }
        }
        // In the true form twelve hex digits become an upper-case MAC with a colon after every two
        // digits.
        assertEquals("AA:BB:CC:00:11:22", ChoosePrinterScreen.getPrinterFromInput(true, "aabbcc001122", "").address);
        DiscoveredPrinter p = ChoosePrinterScreen.getPrinterFromInput(false, " host ", "");
        // In the false form the host is trimmed and an empty port defaults to 9100. The upper
        // bound 65535 is accepted, as the next line shows.
        assertEquals("host 9100", p.address + " " + p.getDiscoveryDataMap().get("PORT_NUMBER"));
        assertEquals("65535", ChoosePrinterScreen.getPrinterFromInput(false, "host", "65535").getDiscoveryDataMap().get("PORT_NUMBER"));
    }

    /** Robolectric's USB connection can't give replies; this one joins the bulk endpoints to the stand-in. */
    @Implements(UsbDeviceConnection.class)
    public static class PrinterUsbConnection extends ShadowUsbDeviceConnection {
        /**
         * sent carries what the app writes to the OUT endpoint to the PrinterStandIn, and replies
         * carries the PrinterStandIn's answers to reads from the IN endpoint.
         */
        private final PipedOutputStream sent = new PipedOutputStream();
        private final PipedInputStream replies = new PipedInputStream();

        @Implementation
        protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
            try {
                // Connecting the pipes here means claimInterface must run before any transfer, and
                // a second claim on the same instance fails because the pipes are already
                // connected.
                PipedInputStream in = new PipedInputStream(sent);
                PipedOutputStream out = new PipedOutputStream(replies);
                // The pipes are served on a separate thread because piped streams block. One
                // thread writing and reading both ends could deadlock.
                new Thread(() -> {
                    try {
                        standIn.serve(in, out);
                    } catch (IOException e) {
                        // the app closed the connection
                    }
                }).start();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            return true;
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            // The four-argument form delegates with offset 0.
            return bulkTransfer(endpoint, buffer, 0, length, timeout);
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            try {
                // The direction bit of the endpoint address decides the way: 0x01 is OUT and 0x81
                // is IN.
                if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    sent.write(buffer, offset, length);
                    sent.flush();
                    return length;
                }
                // An IN transfer never blocks. With no reply available it returns 0 bytes, and
                // otherwise it returns up to length bytes.
                return replies.available() > 0 ? replies.read(buffer, offset, length) : 0;
            } catch (IOException e) {
                // A pipe failure is reported as -1, as a failed transfer would be.
                return -1;
            }
        }

        @Implementation
        protected boolean releaseInterface(UsbInterface usbInterface) {
            try {
                // Closing sent ends the PrinterStandIn's input stream, so the serving thread can
                // finish.
                sent.close();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            return true;
        }
    }

    /** Attaches a USB printer, selects it in Choose Printer, and gives Print Preview's button for a file. */
    static View usbPrinterSelected(boolean permitted) throws Exception {
        // The interface is declared with the USB printer class and has one bulk IN and one bulk
        // OUT endpoint.
        UsbInterface printer = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        printer.setEndpoints(new Parcelable[] { new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0) });
        UsbConfiguration config = new UsbConfiguration(1, "config", 0, 0);
        config.setInterfaces(new Parcelable[] { printer });
        String name = "/dev/bus/usb/001/002";
        UsbDevice device = new UsbDevice.Builder(name, 1, 2, 0, 0, 0, null, null, "1.0", new UsbConfiguration[] { config },
                "S1", false, false, false, false, false).build(IUsbSerialReader.Stub.asInterface(new Binder()));
        // permitted decides whether the app already has USB permission for the device.
        shadowOf((UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, permitted);
        ChoosePrinterScreen screen = open();
        ListView list = (ListView) screen.findViewById(R.id.discoveredPrintersList);
        // The USB printer is expected as the first row, and tapping it makes it the selected
        // printer.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("DiscoveredPrinterUsb " + name + ":null", selected());

        // The job is written into the app's file directory and passed to Print Preview through the
        // PHONE_FILE_OTHER extra.
        File job = new File(ZebraUtilitiesOptions.getFileDir(), "job.zpl");
        Files.write(job.toPath(), "^XA^FDOVER USB^FS^XZ".getBytes());
        return Robolectric.buildActivity(PrintPreview.class, new Intent(screen, PrintPreview.class)
                .putExtra("PHONE_FILE_OTHER", job.getPath())).setup().get().findViewById(R.id.print_button);
    }

    /**
     * The USB shadow is installed for this test only; the no-permission test keeps the framework's
     * default connection.
     */
    @Test
    @Config(shadows = PrinterUsbConnection.class)
    public void usbPrinterListedSelectedAndPrintedTo() throws Exception {
        View print = usbPrinterSelected(true);
        long start = System.currentTimeMillis();
        print.performClick();
        TestPrinters.waitFor(() -> standIn.getReceived().endsWith("^XZ"));
        // A reply lost in UsbInputStream would wait out SGD's 5 s, then use the default language.
        assertTrue(System.currentTimeMillis() - start < 5000);
        // The PrinterStandIn must receive the language query and then the file exactly, with
        // nothing else before or between them.
        assertEquals("! U1 getvar \"device.languages\"\r\n^XA^FDOVER USB^FS^XZ", standIn.getReceived());
    }

    @Test
    public void usbPrinterWithoutPermission() throws Exception {
        // Without permission the print task must stop with a request to allow access instead of
        // sending anything.
        usbPrinterSelected(false).performClick();
        // Print Preview's "Loading image..." dialog is the latest alert until the task's comes.
        TestPrinters.waitFor(() -> "Please allow access to the USB printer, then try again"
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }
}
