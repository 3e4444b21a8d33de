/*
 * Runs a ZebraPrinterTask subclass whose work only reads the printer's control language, and
 * captures either the language or an "error: " message from handleError. It checks the error given
 * when no printer is selected, and that a printer reporting EPL yields the language stored under
 * DEFAULT_PRINTER_LANGUAGE.
 */
package com.zebra.android.zebrautilities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.zebra.android.zebrautilities.util.ZebraPrinterTask;
import com.zebra.sdk.printer.PrinterLanguage;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import printerstandin.PrinterStandIn;

/** The printing jobs' rules: no selected printer; a printer of unknown language. */
@RunWith(RobolectricTestRunner.class)
public class ZebraPrinterTaskTest {

    /**
     * Nothing calls execute; the test relies on construction alone leading to doWork and
     * onPostExecute, or to handleError. out holds either a PrinterLanguage or the error string,
     * and waitFor drains the main looper until one of them is set.
     */
    private static Object run(Activity activity) throws Exception {
        final AtomicReference<Object> out = new AtomicReference<Object>();
        new ZebraPrinterTask<Object, Object, PrinterLanguage>(activity) {
            public PrinterLanguage doWork(Object[] args) {
                // printer is a field inherited from ZebraPrinterTask, set before doWork runs.
                return printer.getPrinterControlLanguage();
            }

            public void onPostExecute(PrinterLanguage result) {
                out.set(result);
            }

            public void handleError(Exception e) {
                out.set("error: " + e.getMessage());
            }
        };
        TestPrinters.waitFor(() -> out.get() != null);
        return out.get();
    }

    @Test
    public void selectedPrinterAndDefaultLanguage() throws Exception {
        Activity main = StartTest.launch();
        // The launcher has just started and nothing is selected yet, so the task reports an error
        // instead of running doWork.
        assertEquals("error: Please select a printer from the Choose Printer Menu", run(main));

        PrinterStandIn printer = TestPrinters.startSelected("EPL");
        try {
            // commit() writes the preference synchronously, before the task starts. Because the
            // printer reports EPL, the result CPCL can only come from this stored default.
            PreferenceManager.getDefaultSharedPreferences(main).edit().putString("DEFAULT_PRINTER_LANGUAGE", "CPCL").commit();
            assertEquals(PrinterLanguage.CPCL, run(main));
        } finally {
            printer.stop();
        }
    }
}
