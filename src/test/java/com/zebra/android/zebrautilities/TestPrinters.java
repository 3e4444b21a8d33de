/*
 * Shared test helpers for tests that print: one starts a PrinterStandIn in a given language and
 * makes it the app's selected network printer over TCP, and the other polls a condition while
 * draining the main looper so that results posted back from background work are delivered. Callers
 * must stop the returned PrinterStandIn themselves.
 */
package com.zebra.android.zebrautilities;

import com.zebra.android.zebrautilities.util.ZebraUtilitiesOptions;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterNetwork;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.Callable;

import printerstandin.PrinterStandIn;

/**
 * Test helper: a printer stand-in on this machine selected as the app's printer, and a wait that
 * runs the main looper while the app's worker threads finish.
 */
public final class TestPrinters {

    /**
     * Only static helpers exist, so no instances are made.
     */
    private TestPrinters() {
    }

    /**
     * Starts a stand-in in the given language on a free port and selects it. The launcher must have
     * run first, so that the options have their context.
     */
    public static PrinterStandIn startSelected(String language) throws IOException {
        PrinterStandIn printer = new PrinterStandIn(language);
        printer.start(0, 0);
        // The printer is selected by loopback address and the PrinterStandIn's TCP port, so print
        // jobs reach this PrinterStandIn.
        ZebraUtilitiesOptions.setSelectedPrinter(new DiscoveredPrinterNetwork("127.0.0.1", printer.getTcpPort()));
        return printer;
    }

    /**
     * Runs the main looper until the condition holds, failing after ten seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked first, so one that already holds returns at once. Otherwise the
        // looper is drained and the thread sleeps 20 ms between checks until the 10 s deadline,
        // and an exception from the condition propagates.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // A final drain runs whatever was posted at the moment the condition became true, before
        // the caller asserts.
        ShadowLooper.idleMainLooper();
    }
}
