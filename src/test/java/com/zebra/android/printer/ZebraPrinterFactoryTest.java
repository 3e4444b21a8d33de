/*
 * Tests the legacy ZebraPrinterFactory's three getInstance forms and its error translation against
 * a PrinterStandIn on the loopback address. Each older-style connection is a lambda that wraps one
 * SDK TcpConnection, and every test closes that TcpConnection and stops the PrinterStandIn in a
 * finally block. printOn covers the single-argument form, which asks the printer for its language:
 * it prints a configuration label and checks that the label came from a PrinterStandIn of the
 * requested language. The forms that are given a language are checked against a port with no
 * listener, and the error test compares messages with those of the SDK factory.
 */
package com.zebra.android.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.zebra.android.comm.ZebraPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnectionException;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.TcpConnection;

import java.net.ServerSocket;

import org.junit.Test;

import printerstandin.PrinterStandIn;

/** The legacy factory's three forms against the printer stand-in. */
public class ZebraPrinterFactoryTest {

    /** The older connection type over a TCP connection to this machine's port. */
    private static ZebraPrinterConnection tcp(int port) {
        // The TcpConnection is built once and the lambda returns that same object on every call,
        // so the close in the finally blocks reaches the one instance made here.
        TcpConnection c = new TcpConnection("127.0.0.1", port);
        return () -> c;
    }

    private static PrinterLanguage printOn(String language) throws Exception {
        PrinterStandIn standIn = new PrinterStandIn(language);
        // Passing 0 for both ports lets the PrinterStandIn take free ports, so getTcpPort is read
        // afterwards rather than fixed in advance.
        standIn.start(0, 0);
        ZebraPrinterConnection connection = tcp(standIn.getTcpPort());
        try {
            // The single-argument form has to learn the language from the printer, so this call
            // already exchanges data with the PrinterStandIn.
            ZebraPrinter printer = ZebraPrinterFactory.getInstance(connection);
            // The SGD "do device.print_config" command ends in CRLF; the PrinterStandIn answers it
            // by recording a label that carries its language name.
            printer.sendCommand("! U1 do \"device.print_config\" \"\"\r\n");
            // Labels arrive asynchronously, so the list is polled every 10 ms for up to 5 s. If
            // nothing arrives, get(0) below throws and the test fails.
            long end = System.currentTimeMillis() + 5000;
            while (standIn.getLabels().isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            assertTrue(standIn.getLabels().get(0).contains("STANDIN-" + language));
            return printer.getPrinterControlLanguage();
        } finally {
            // Cleanup runs in finally, so a failed assertion still closes the socket and frees the
            // PrinterStandIn's ports before the next call starts another.
            connection.getConvertedNewStyleConnection().close();
            standIn.stop();
        }
    }

    /** A port nobody listens on. */
    private static int deadPort() throws Exception {
        // Binding to port 0 reserves a free port. Try-with-resources closes the socket before the
        // method returns, so connections to that port are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    public void givesPrinterOfEachForm() throws Exception {
        // Each printOn call starts and stops its own PrinterStandIn, so the ZPL and CPCL cases
        // never share ports or labels.
        assertEquals(PrinterLanguage.ZPL, printOn("ZPL"));
        assertEquals(PrinterLanguage.CPCL, printOn("CPCL"));
        // these forms never ask the printer, so an unreachable one still gives a printer
        ZebraPrinterConnection unreachable = tcp(deadPort());
        assertEquals(PrinterLanguage.CPCL, ZebraPrinterFactory.getInstance(PrinterLanguage.CPCL, unreachable).getPrinterControlLanguage());
        assertEquals(PrinterLanguage.ZPL, ZebraPrinterFactory.getInstance(PrinterLanguage.ZPL, unreachable).getPrinterControlLanguage());
        // The String-array form chooses its language from the array, here just "ZPL".
        assertEquals(PrinterLanguage.ZPL, ZebraPrinterFactory.getInstance(new String[] {"ZPL"}, unreachable).getPrinterControlLanguage());
    }

    @Test
    public void translatesSdkErrors() throws Exception {
        int port = deadPort();
        // The expected text comes from the SDK factory failing on the same dead port, so the
        // legacy factory must pass that message through unchanged inside
        // ZebraPrinterConnectionException.
        String sdkMessage = assertThrows(ConnectionException.class,
                () -> com.zebra.sdk.printer.ZebraPrinterFactory.getInstance(new TcpConnection("127.0.0.1", port))).getMessage();
        assertEquals(sdkMessage, assertThrows(ZebraPrinterConnectionException.class,
                () -> ZebraPrinterFactory.getInstance(tcp(port))).getMessage());

        PrinterStandIn epl = new PrinterStandIn("EPL");
        epl.start(0, 0);
        ZebraPrinterConnection connection = tcp(epl.getTcpPort());
        try {
            // EPL is reported by the PrinterStandIn but refused by the legacy factory, and the
            // message must name it in lower case.
            assertTrue(assertThrows(ZebraPrinterLanguageUnknownException.class,
                    () -> ZebraPrinterFactory.getInstance(connection)).getMessage().contains("epl"));
            // An empty language array is refused with the same exception, even though the printer
            // here can be reached.
            assertThrows(ZebraPrinterLanguageUnknownException.class, () -> ZebraPrinterFactory.getInstance(new String[0], connection));
        } finally {
            connection.getConvertedNewStyleConnection().close();
            epl.stop();
        }
    }
}
