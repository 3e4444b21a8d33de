/*
 * Plain JUnit checks, with no Robolectric, that call FormatPrintBackendHelper's static methods and
 * DirectoryListerImpl directly on small inputs.
 */
package com.zebra.android.zebrautilities.screens.files;

import static com.zebra.android.zebrautilities.screens.files.formatprint.FormatPrintBackendHelper.doesContainDf;
import static com.zebra.android.zebrautilities.screens.files.formatprint.FormatPrintBackendHelper.injectVariableDataInFormatCpcl;
import static com.zebra.android.zebrautilities.screens.files.formatprint.FormatPrintBackendHelper.injectVariableDataInFormatZpl;
import static com.zebra.android.zebrautilities.screens.files.formatprint.FormatPrintBackendHelper.parseContentsForFormatNameZpl;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules the Files jobs rest on that their runs don't reach: DF detection and names written
 * with the internal prefix, ZPL injection at an internal ^XZ or without one, injection after
 * multi-byte text, and file grouping.
 */
public class FilesRulesTest {
    /**
     * The prefix the helper writes in the commands it injects; detection and name parsing accept
     * it in place of a caret.
     */
    private static final String P = "\u001E";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void formatDefinitionsAndZplInjection() throws Exception {
        // Detection ignores case, as with "! df", and needs DF as a command: "^FDDF" is field
        // data, and null gives false.
        assertTrue(doesContainDf("! df SHELF.FMT\r\n"));
        assertTrue(doesContainDf("^XA" + P + "DFE:A.ZPL" + P + "FS"));
        assertFalse(doesContainDf("^XA^FDDF^FS^XZ"));
        assertFalse(doesContainDf(null));
        // The name is trimmed of the spaces around it; with no DF the result is "".
        assertEquals("E:A.ZPL", parseContentsForFormatNameZpl("^XA" + P + "DF E:A.ZPL " + P + "FS"));
        assertEquals("", parseContentsForFormatNameZpl("^XA^XZ"));

        HashMap<Integer, String> fields = new HashMap<Integer, String>();
        fields.put(2, "b");
        // The field block goes before the first XZ command, whichever prefix it has, and not
        // before the last ^XZ. For key 2 the block is FN2, then FD with the value, then FS and a
        // \r\n.
        assertEquals("^XA^FS" + P + "FN2" + P + "FDb" + P + "FS\r\n" + P + "XZ^XZ",
                new String(injectVariableDataInFormatZpl(("^XA^FS" + P + "XZ^XZ").getBytes(), fields)));
        // With no XZ at all, the result is an empty array.
        assertEquals(0, injectVariableDataInFormatZpl("^XA^FS".getBytes(), fields).length);
    }

    /** Text in more than one byte a character before the markers or the ^XZ. */
    @Test
    public void injectionKeepsMultiByteText() throws Exception {
        HashMap<Integer, String> fields = new HashMap<Integer, String>();
        fields.put(1, "x");
        // In Java source "\\\\" is two backslashes, and they are replaced by field 1's value. é
        // takes two bytes in UTF-8 and survives in both languages.
        assertEquals("T Caf\u00e9 x\r\n", new String(injectVariableDataInFormatCpcl("T Caf\u00e9 \\\\\r\n".getBytes(UTF_8), fields), UTF_8));
        assertEquals("^FD\u00e9^FS" + P + "FN1" + P + "FDx" + P + "FS\r\n^XZ",
                new String(injectVariableDataInFormatZpl("^FD\u00e9^FS^XZ".getBytes(UTF_8), fields), UTF_8));
    }

    @Test
    public void phoneFilesGroupByExtensionInNameOrder() throws Exception {
        File dir = folder.getRoot();
        // Format extensions match in any case (b.ZPL), and only the last extension counts
        // (x.lbl.txt lands in other files). The directory sub.zpl is skipped, and each group is
        // sorted by name.
        for (String name : new String[] {"b.ZPL", "a.fmt", "LOGO.PNG", "readme", "x.lbl.txt"}) {
            new File(dir, name).createNewFile();
        }
        new File(dir, "sub.zpl").mkdir();
        DirectoryListerImpl lister = new DirectoryListerImpl(dir.getPath());
        assertEquals("[a.fmt, b.ZPL]", names(lister, 0));
        assertEquals("[LOGO.PNG]", names(lister, 1));
        assertEquals("[readme, x.lbl.txt]", names(lister, 2));
        // A folder that does not exist gives an empty list rather than an exception.
        assertEquals("[]", names(new DirectoryListerImpl(dir.getPath() + "/missing"), 0));
    }

    private static String names(FileLister lister, int group) {
        // Fills the list for the group, asserting that each entry came from the phone, and returns
        // the names as a List's toString, such as "[a.fmt, b.ZPL]".
        List<FileDescriptor> files = new ArrayList<FileDescriptor>();
        if (group == 0) {
            lister.getListOfFormatFiles(files);
        } else if (group == 1) {
            lister.getListOfImageFiles(files);
        } else {
            lister.getListOfOtherFiles(files);
        }
        List<String> names = new ArrayList<String>();
        for (FileDescriptor file : files) {
            assertEquals("PHONE_FILE", file.getFileSource());
            names.add(file.getFileName());
        }
        return names.toString();
    }
}
