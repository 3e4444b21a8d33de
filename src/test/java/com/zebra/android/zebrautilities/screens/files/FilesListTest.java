/*
 * Drives the Files screens end to end under Robolectric. Each test builds the launcher, selects a
 * PrinterStandIn printer of one language and writes phone files, then taps through to the list, a
 * format screen or a preview and checks what the printer received. start fills the shared launcher
 * and printer fields, so it must run first in every test. Each intent the app fires is read from a
 * shadow and built by hand. Group 0 holds formats, group 1 images and group 2 other files.
 */
package com.zebra.android.zebrautilities.screens.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.zebrautilities.R;
import com.zebra.android.zebrautilities.TestPrinters;
import com.zebra.android.zebrautilities.ZebraUtilitiesApplication;
import com.zebra.android.zebrautilities.screens.files.formatprint.FormatPrintListAdapter;
import com.zebra.android.zebrautilities.util.ZebraUtilitiesOptions;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import printerstandin.PrinterStandIn;

/**
 * From the launcher: Files, then a tapped file's Format Print or Print Preview,
 * against a printer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilesListTest {
    /**
     * Defines E:STORED.ZPL with one field named "Code". Stored on the printer, it joins group 0
     * when GET_FILES_FROM_PRINTER is on.
     */
    private static final String STORED = "^XA^DFE:STORED.ZPL^FS^FO9,9^FN1\"Code\"^FS^XZ";
    private PrinterStandIn printer;
    private Activity launcher;

    /**
     * The varargs are name, content pairs: an odd count throws at files[i + 1], and an existing
     * file of the same name is replaced.
     */
    private void start(String language, String... files) throws Exception {
        launcher = Robolectric.buildActivity(ZebraUtilitiesApplication.class).setup().get();
        printer = TestPrinters.startSelected(language);
        for (int i = 0; i < files.length; i += 2) {
            Files.write(new File(ZebraUtilitiesOptions.getFileDir(), files[i]).toPath(), files[i + 1].getBytes());
        }
    }

    /**
     * This dereferences printer, so even a test that never prints must call start.
     */
    @After
    public void stop() throws Exception {
        printer.stop();
    }

    /**
     * Only Boolean or String values are handled. commit is synchronous, so the next screen opened
     * reads the new value.
     */
    private void pref(String key, Object value) {
        android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(launcher).edit();
        (value instanceof Boolean ? e.putBoolean(key, (Boolean) value) : e.putString(key, (String) value)).commit();
    }

    /**
     * Each call builds a new FilesList, which loads its list afresh.
     */
    private FilesList files() {
        launcher.findViewById(R.id.filesButton).performClick();
        return (FilesList) build(shadowOf(launcher).getNextStartedActivity());
    }

    /**
     * If nothing was started, the intent is null and getComponent throws; a class that cannot be
     * found becomes an AssertionError.
     */
    private static Activity build(Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * This is the group's display text, such as "6 Files"; a single file still reads "1 Files".
     */
    private static String count(FilesList list, int group) {
        return (String) ((Map) list.getExpandableListAdapter().getGroup(group)).get(FileListController.NUM_OF_FILES);
    }

    /** The shown row of the file, its group expanded. */
    private static View row(FilesList list, int group, String name) throws Exception {
        // Only child views already laid out are scanned, so the row must be on screen; views
        // without a FILE_NAME view are skipped.
        ExpandableListView view = list.getExpandableListView();
        view.expandGroup(group);
        TestPrinters.waitFor(() -> true);
        for (int i = 0; i < view.getChildCount(); i++) {
            TextView text = view.getChildAt(i).findViewById(R.id.FILE_NAME);
            if (text != null && text.getText().toString().equals(name)) {
                return view.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not shown");
    }

    /** Taps the file in the list and opens the screen it starts. */
    private Activity open(FilesList list, int group, String name) throws Exception {
        ExpandableListView view = list.getExpandableListView();
        View row = row(list, group, name);
        // Clicks by flat position, which the expandable list maps to the child inside its group.
        view.performItemClick(row, view.getPositionForView(row), 0);
        return build(shadowOf(list).getNextStartedActivity());
    }

    private Activity open(int group, String name) throws Exception {
        return open(files(), group, name);
    }

    private static AlertDialog dialogAfter(AlertDialog before) throws Exception {
        // Compares by identity with the dialog from before the action, so an older dialog is never
        // mistaken for the new one.
        TestPrinters.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void filesListGroupsCountsAndDeletesPhoneFiles() throws Exception {
        start("ZPL", "mine.zpl", "^XA^XZ", "pic.png", "x", "notes.txt", "x");
        pref("GET_FILES_FROM_PRINTER", true);
        printer.getFiles().put("E:STORED.ZPL", STORED.getBytes());
        FilesList list = files();
        // Group 0 is polled because it includes the printer's file. Its 6 and group 1's 3 also
        // count entries this test does not write.
        TestPrinters.waitFor(() -> count(list, 0).equals("6 Files"));
        assertEquals("3 Files", count(list, 1));
        assertEquals("1 Files", count(list, 2));

        // A long press on a built-in format or on a printer file opens no dialog. The null check
        // holds only while this test has shown no dialog.
        for (String name : new String[] {"price_tag.zpl", "E:STORED.ZPL"}) {
            list.getExpandableListView().showContextMenuForChild(row(list, 0, name));
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        list.getExpandableListView().showContextMenuForChild(row(list, 0, "mine.zpl"));
        // Item 0 deletes the phone file: the count goes from 6 to 5 and the file leaves the disk.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestPrinters.waitFor(() -> true);
        assertEquals("5 Files", count(list, 0));
        assertFalse(new File(ZebraUtilitiesOptions.getFileDir(), "mine.zpl").exists());
    }

    /** Waits for the fields, types the values and the quantity, prints and waits for the labels. */
    private List<String> print(Activity format, String quantity, int labels, String... values) throws Exception {
        // The print button turning enabled shows that the fields have loaded.
        TestPrinters.waitFor(() -> format.findViewById(R.id.formatVarButton).isEnabled());
        ListView fields = format.findViewById(R.id.printFormatVarList);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < fields.getAdapter().getCount(); i++) {
            names.add((String) fields.getAdapter().getItem(i));
        }
        // Values fill the laid-out rows in order.
        for (int i = 0; i < values.length; i++) {
            ((EditText) fields.getChildAt(i).findViewById(R.id.formatVarEditText)).setText(values[i]);
        }
        EditText quantityText = format.findViewById(R.id.formatVarPrintQuantity);
        quantityText.setText(quantity);
        format.findViewById(R.id.formatVarButton).performClick();
        // labels is the printer's running total, not this call's: a one-label print followed by
        // two copies waits for 3. The exact check after the wait also fails on extra labels.
        TestPrinters.waitFor(() -> printer.getLabels().size() >= labels);
        assertEquals(labels, printer.getLabels().size());
        // Read back after the click, so a blank quantity returns "1".
        names.add(quantityText.getText().toString());
        return names;
    }

    private static int occurrences(String text, String part) {
        // A limit of -1 keeps trailing empty pieces, so a match at the very end still counts. For
        // example, "a^Xb^X" split on "^X" gives three pieces, so the result is 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void dfFormatIsStoredOnceAndRecalledPerCopy() throws Exception {
        start("ZPL");
        List<String> names = print(open(0, "shipping_label.zpl"), "2", 2, "Ann Lee", "1 Main St");
        assertEquals(Arrays.asList("Name", "Street", "City", "Tracking Number", "2"), names);
        // One ^DF for the two copies, then one ^XF per copy.
        assertEquals(1, occurrences(printer.getReceived(), "^DFE:SHIPPING.ZPL"));
        assertEquals(2, occurrences(printer.getReceived(), "^XFE:SHIPPING.ZPL"));
        for (String label : printer.getLabels()) {
            assertTrue(label, label.contains("^FN1^FDAnn Lee") && label.contains("^FN2^FD1 Main St"));
        }
    }

    @Test
    public void phoneFormatMergesAndPrinterFormatRecalls() throws Exception {
        start("ZPL", "mine.zpl", "^XA\n^FO9,9^FN1\"Item\"^FDx^FS\n^XZ\n");
        pref("GET_FILES_FROM_PRINTER", true);
        printer.getFiles().put("E:STORED.ZPL", STORED.getBytes());
        print(open(0, "mine.zpl"), "1", 1, "Pen");
        // mine.zpl has no ^DF, so the value is merged in ahead of its last ^XZ with \r\n line
        // ends. The replace lets the alternate prefix match as a caret.
        assertTrue(printer.getReceived().replace('\u001E', '^').contains("^FDx^FS\r\n^FN1^FDPen^FS\r\n^XZ"));
        FilesList list = files();
        TestPrinters.waitFor(() -> count(list, 0).equals("6 Files"));
        // The total of 2 includes mine.zpl's label, so the new label sits at index 1.
        assertEquals(Arrays.asList("Code", "1"), print(open(list, 0, "E:STORED.ZPL"), "", 2, "Q7"));
        assertTrue(printer.getLabels().get(1), printer.getLabels().get(1).contains("^FO9,9^FN1^FDQ7"));
    }

    @Test
    public void cpclFormatPrintsWithValuesInPlace() throws Exception {
        start("CPCL");
        List<String> names = print(open(0, "price_label.lbl"), "", 1, "Pen", "1.99", "42");
        assertEquals(Arrays.asList("Field 1", "Field 2", "Field 3", "1"), names);
        String label = printer.getLabels().get(0);
        assertTrue(label, label.contains("Item: Pen\r\n") && label.contains("Price: 1.99\r\n") && label.contains("170 42\r\n"));
        // shelf_tag.fmt is recalled by ! UF followed by its values, once per copy; its 2 copies
        // bring the total to 3 labels.
        print(open(0, "shelf_tag.fmt"), "2", 3, "Tea", "2.50");
        assertEquals(2, occurrences(printer.getReceived(), "! UF SHELF.FMT\r\nTea\r\n2.50\r\n"));
        assertTrue(printer.getLabels().get(2), printer.getLabels().get(2).contains("TEXT 4 0 0 30 Tea\r\nTEXT 4 1 0 100 2.50\r\n"));
    }

    /** A restored scroll position can ask for a row below the top first. */
    @Test
    public void formatFieldRowFirstShownFurtherDown() throws Exception {
        start("ZPL");
        FormatPrintListAdapter fields = new FormatPrintListAdapter(RuntimeEnvironment.getApplication(), new ArrayList<String>(Arrays.asList("a", "b", "c")));
        ((EditText) fields.getView(2, null, null).findViewById(R.id.formatVarEditText)).setText("z");
        // Position 2 was drawn without 0 or 1. getUserInput still returns one entry per field,
        // with "" for rows never shown.
        assertArrayEquals(new String[] {"", "", "z"}, fields.getUserInput());
    }

    private static String printAndAlert(Activity preview) throws Exception {
        // Kept so that the title returned belongs to the new dialog.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        preview.findViewById(R.id.print_button).performClick();
        return shadowOf(dialogAfter(before)).getTitle().toString();
    }

    @Test
    public void imagePreviewPrintsAtPageSizeTimesDpi() throws Exception {
        start("ZPL");
        // The path is relative to the working directory, and the copy fails if photo.png already
        // exists.
        Files.copy(new File("src/main/assets/canned/images/dark_blue_rectangle.png").toPath(), new File(ZebraUtilitiesOptions.getFileDir(), "photo.png").toPath());
        // A custom page of 1 by 0.5 inches at 100 dpi.
        pref("PAGE_SIZE_OPTION", "Custom...");
        pref("CUSTOM_PAGE_WIDTH", "1");
        pref("CUSTOM_PAGE_HEIGHT", "0.5");
        pref("CUSTOM_DPI", "100");
        Activity preview = open(1, "photo.png");
        ImageView image = preview.findViewById(R.id.preview_image);
        TestPrinters.waitFor(() -> image.getDrawable() != null);
        assertEquals(200, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        preview.findViewById(R.id.print_button).performClick();
        TestPrinters.waitFor(() -> printer.getLabels().size() == 1);
        // 650 bytes at 13 per row is 50 rows, which is 0.5 in at 100 dpi. 13 bytes cover 104 dots,
        // the 100-dot width rounded up to whole bytes.
        assertTrue(printer.getReceived().contains("^XA^FO0,0^GFA,650,650,13,"));

        // The open preview uses the changed preferences on its next print: 30 by 20 inches is
        // refused, and a non-numeric width is reported as invalid.
        pref("CUSTOM_PAGE_WIDTH", "30");
        pref("CUSTOM_PAGE_HEIGHT", "20");
        assertEquals("Error: Page size too large to print", printAndAlert(preview));
        pref("CUSTOM_PAGE_WIDTH", "four");
        assertEquals("Error: Page size options invalid", printAndAlert(preview));
    }

    @Test
    public void otherFileIsSentAsItIs() throws Exception {
        // The received data must end with the file's exact bytes.
        start("CPCL", "notes.txt", "! 0 200 200 50 1\r\nTEXT 4 0 0 0 Hi\r\nPRINT\r\n");
        open(2, "notes.txt").findViewById(R.id.print_button).performClick();
        TestPrinters.waitFor(() -> printer.getLabels().size() == 1);
        assertTrue(printer.getReceived().endsWith("! 0 200 200 50 1\r\nTEXT 4 0 0 0 Hi\r\nPRINT\r\n"));
    }
}
