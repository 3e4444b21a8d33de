/*
 * Checks the Photo ID badge. The first test goes from the launcher to PhotoId, feeds a photo back
 * through the gallery and camera results, and compares the printed labels for ZPL and CPCL. The
 * second test calls PhotoIdBackend directly over a TcpConnection to a PrinterStandIn, to check how
 * sensed width and name length shape the label. Gallery answers the content URI that the first
 * test hands back, and writePhoto makes the picture both paths print.
 */
package com.zebra.android.zebrautilities.screens.photoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.zebra.android.zebrautilities.R;
import com.zebra.android.zebrautilities.TestPrinters;
import com.zebra.android.zebrautilities.ZebraUtilitiesApplication;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.printer.internal.ZebraPrinterCpcl;
import com.zebra.sdk.printer.internal.ZebraPrinterZpl;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import printerstandin.PrinterStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoIdTest {

    /** The gallery's provider: answers the DATA column with the file named by the URI's id. */
    public static class Gallery extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Projection, selection and sort order are ignored. The single row's value count must
         * equal p's length or addRow throws, so this serves a one-column projection. A URI ending
         * in 7 maps to 7.png in the cache.
         */
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[] {new File(getContext().getCacheDir(), uri.getLastPathSegment() + ".png").getPath()});
            return c;
        }
        public String getType(Uri uri) { return "image/png"; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static void writePhoto(File file) throws Exception {
        // A 100 by 150 opaque black picture. PNG is lossless, so the quality argument has no
        // effect and both paths print identical pixels.
        Bitmap photo = Bitmap.createBitmap(100, 150, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF000000);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static String nextLabel(PrinterStandIn printer, int n) throws Exception {
        // n is the total label count expected, counted from 1, so the label returned is the newest
        // one.
        TestPrinters.waitFor(() -> printer.getLabels().size() == n);
        return printer.getLabels().get(n - 1);
    }

    @Test
    public void galleryAndCameraPrintBadgeInZplAndCpcl() throws Exception {
        Activity main = Robolectric.buildActivity(ZebraUtilitiesApplication.class).setup().get();
        main.findViewById(R.id.photoIdButton).performClick();
        PhotoId activity = Robolectric.buildActivity(PhotoId.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // No printer is selected yet, so both buttons must show the error dialog; each dialog is
        // dismissed before the next tap.
        for (int button : new int[] {R.id.cameraButton, R.id.galleryButton}) {
            activity.findViewById(button).performClick();
            assertEquals("Error: No Printer Currently Selected", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        Robolectric.setupContentProvider(Gallery.class, "media");
        // Named 7 to match the last segment of that URI.
        writePhoto(new File(activity.getCacheDir(), "7.png"));
        ((EditText) activity.findViewById(R.id.firstNameInput)).setText("Ada");
        ((EditText) activity.findViewById(R.id.lastNameInput)).setText("Lovelace");
        // Fragments each label must contain, ZPL first and then CPCL, in the order of languages.
        String[][] expected = {
            {"^FO0,0^GFA,4264,4264,104,", "^FO41,83^GFA,20916,20916,42,", "^FO0,622^GFA,", "^A0,58,45", "^FDAda^FS",
                "^FDLovelace^FS", "^BQN,2,4", "^FDA,Ada Lovelace^FS"},
            // 400 dots sensed: photo 160 wide (20 bytes a row), 240 high
            {"! 0 200 200 320 1", "EG 50 20 0 0 ", "EG 20 240 20 40 ", "EG 50 20 0 300 ", "TEXT 5 2 200 32 Ada",
                "TEXT 5 2 200 68 Lovelace", "B QR 260 120 M 2 U 3", "MA,Ada Lovelace"}};
        String[] languages = {"ZPL", "CPCL"};
        for (int l = 0; l < 2; l++) {
            // A fresh printer is selected for each language while the same PhotoId screen is
            // reused; the sensed width of 400 dots drives the layout.
            PrinterStandIn printer = TestPrinters.startSelected(languages[l]);
            printer.getSettings().get("media.width_sense.in_dots").value = "400";
            try {
                activity.findViewById(R.id.galleryButton).performClick();
                Intent pick = shadowOf(activity).getNextStartedActivity();
                // Returns the content URI as the gallery would; the app resolves it through
                // Gallery to 7.png.
                shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                        new Intent().setData(Uri.parse("content://media/external/images/media/7")));
                String gallery = nextLabel(printer, 1);

                activity.findViewById(R.id.cameraButton).performClick();
                Intent capture = shadowOf(activity).getNextStartedActivity();
                // The camera intent names its output file in EXTRA_OUTPUT. Writing the photo there
                // plays the camera's part, and after printing the file must be gone.
                File taken = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
                writePhoto(taken);
                shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
                // The pixels are the same, so the camera label must match the gallery label
                // exactly.
                assertEquals(gallery, nextLabel(printer, 2));
                assertFalse(taken.exists());
                for (String part : expected[l]) {
                    assertTrue(part + " in " + gallery, gallery.contains(part));
                }
            } finally {
                printer.stop();
            }
        }
    }

    /** Prints a badge straight through the backend with the given sensed width; returns the label. */
    private static String badge(PrinterStandIn printer, boolean cpcl, String width, String first, String last) throws Exception {
        // Sets the sensed width, then opens its own connection so that no printer selection is
        // involved. n is taken before printing, so the wait is for this call's label. The 10 by 15
        // bitmap is blank.
        printer.getSettings().get("media.width_sense.in_dots").value = width;
        int n = printer.getLabels().size() + 1;
        TcpConnection connection = new TcpConnection("127.0.0.1", printer.getTcpPort());
        connection.open();
        try {
            new PhotoIdBackend(connection, cpcl ? new ZebraPrinterCpcl(connection) : new ZebraPrinterZpl(connection))
                    .printIdBadgeWithPhoto(first, last, Bitmap.createBitmap(10, 15, Bitmap.Config.ARGB_8888));
        } finally {
            connection.close();
        }
        return nextLabel(printer, n);
    }

    @Test
    public void badgeRulesForWidthAndNames() throws Exception {
        Robolectric.buildActivity(ZebraUtilitiesApplication.class).setup();
        PrinterStandIn zpl = new PrinterStandIn("ZPL");
        PrinterStandIn cpcl = new PrinterStandIn("CPCL");
        zpl.start(0, 0);
        cpcl.start(0, 0);
        try {
            // ZPL: a name over 10 characters takes 2/3 of the text height; never cut
            String label = badge(zpl, false, "400", "Ada", "Lovelace-Byron");
            assertTrue(label, label.contains("^A0,38,29") && label.contains("^FDLovelace-Byron^FS") && label.contains("^BQN,2,4"));
            // CPCL: {width sensed, first, last, expected parts}
            String[][] cases = {
                {"300", "Alexandrina", "Lovelace", "TEXT 5 0 150 24 Alexandr\r", "U 2\r", "MA,Alexandr Lovelace\r"},
                {"500", "Ada", "Lovelace-Byron", "TEXT 5 1 250 85 Lovelace-Byron", "U 3\r"},
                {"700", "Ada", "Lovelace", "TEXT 5 3 350 56 Ada", "U 4\r"},
                {"1000", "Ada", "Lovelace", "TEXT 5 3 416 66 Ada"},
                {"0", "Ada", "Lovelace", "TEXT 5 3 416 66 Ada"},
                {"?", "Ada", "Lovelace", "TEXT 5 3 416 66 Ada"}};
            // From the cases: at 300 dots a first name is cut to 8 characters, in the QR data too,
            // and the \r right after it shows the cut. Font size and QR unit grow with width, and
            // the text x is half the width for 300 to 700. 1000, 0 and the unparsable "?" all give
            // the same layout at x 416.
            for (String[] c : cases) {
                label = badge(cpcl, true, c[0], c[1], c[2]);
                for (int i = 3; i < c.length; i++) {
                    assertTrue(c[0] + ": " + c[i] + " in " + label, label.contains(c[i]));
                }
            }
        } finally {
            // Both printers are stopped even when an assertion fails.
            zpl.stop();
            cpcl.stop();
        }
    }
}
