/*
 * Walks the Asset Tag flow from the main screen: it checks the list of five assets, opens the
 * preview for the wrench, then prints that preview first to a ZPL and then to a CPCL
 * PrinterStandIn. It checks that each label contains expected fragments of image, text and barcode
 * commands. Each language gets its own selected PrinterStandIn, started and stopped inside the
 * loop, and native graphics mode is enabled.
 */
package com.zebra.android.zebrautilities.screens.assettag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.zebrautilities.R;
import com.zebra.android.zebrautilities.TestPrinters;
import com.zebra.android.zebrautilities.ZebraUtilitiesApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import printerstandin.PrinterStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AssetTagTest {

    @Test
    public void listPreviewAndPrintInZplAndCpcl() throws Exception {
        // The main activity class is built directly here, rather than found through the manifest
        // as StartTest.launch does.
        Activity main = Robolectric.buildActivity(ZebraUtilitiesApplication.class).setup().get();
        main.findViewById(R.id.assetTagButton).performClick();
        AssetTag assetTag = Robolectric.buildActivity(AssetTag.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = assetTag.findViewById(R.id.asset_tag_list);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Wrench\nDouble open-end wrench",
                ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.asset_description)).getText().toString());
        // Position 1 is the wrench row checked above. The preview is started after background
        // work, so the test waits for the started Intent to appear.
        shadowOf(list).performItemClick(1);
        TestPrinters.waitFor(() -> shadowOf(assetTag).peekNextStartedActivity() != null);
        AssetTagPreview preview = Robolectric.buildActivity(AssetTagPreview.class, shadowOf(assetTag).getNextStartedActivity()).setup().get();
        assertEquals(R.drawable.wrench_display,
                shadowOf(((ImageView) preview.findViewById(R.id.asset_tag_preview_icon)).getDrawable()).getCreatedFromResId());
        assertEquals("Double open-end wrench", ((TextView) preview.findViewById(R.id.asset_tag_preview_description)).getText().toString());

        // For ZPL, ^GFA,5000,5000,25 declares 5000 bytes at 25 bytes per row, i.e. 200 rows of 200
        // dots. For CPCL, EG 25 200 is the same 25-byte by 200-row image, and its 10000 hex digits
        // encode those 5000 bytes.
        String[][] expected = {
            {"^FO375,120^GFA,5000,5000,25,", "^FDWrench^FS^FT213,89", "^FDDouble open-end wrench^FS", "^BXB,5,200,0,0,1^FH\\^FDWrench^FS"},
            // the whole 120x80 wrench, turned, is dark
            {"EG 25 200 160 320 " + "F".repeat(10000), "T270 5 1 287 29 Wrench\r", "VB 128 1 30 46 34 510 Wrench\r", "T270 4 0 155 29 Double open-end wrench\r"}};
        String[] languages = {"ZPL", "CPCL"};
        for (int l = 0; l < 2; l++) {
            PrinterStandIn printer = TestPrinters.startSelected(languages[l]);
            try {
                preview.findViewById(R.id.print_preview_button).performClick();
                // Each PrinterStandIn is new, so exactly one label means the single print job
                // arrived.
                TestPrinters.waitFor(() -> printer.getLabels().size() == 1);
                String label = printer.getLabels().get(0);
                for (String part : expected[l]) {
                    // Only fragments are checked, so other content and the order of commands in
                    // the label may vary.
                    assertTrue(part + " in " + label, label.contains(part));
                }
            } finally {
                printer.stop();
            }
        }
    }
}
