/*
 * Drives Web Files from the launcher against a live WebDavServer. It checks the rows' names, sizes
 * and dates, saving with and without overwrite, the empty-file and missing-directory errors, and
 * the screen closing on a bad login or with storage turned off. WebFilesModel is a singleton
 * shared by the screen and the test, so its list is cleared first and read directly to follow
 * downloads.
 */
package com.zebra.android.zebrautilities.screens.webfiles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.zebrautilities.R;
import com.zebra.android.zebrautilities.TestPrinters;
import com.zebra.android.zebrautilities.ZebraUtilitiesApplication;
import com.zebra.android.zebrautilities.screens.webfiles.WebFilesData.DownloadState;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Web Files from the launcher against rclone's WebDAV server.
 */
@RunWith(RobolectricTestRunner.class)
public class WebFilesTest {
    private Activity launcher;
    /**
     * The live WebFiles controller, kept so that open can tear down the previous screen.
     */
    private ActivityController<WebFiles> screen;

    private ListView open() throws Exception {
        // The old screen is paused, stopped and destroyed before the next is built, so one
        // WebFiles runs at a time and each open loads the listing again.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        launcher.findViewById(R.id.webFilesButton).performClick();
        screen = Robolectric.buildActivity(WebFiles.class, shadowOf(launcher).getNextStartedActivity()).setup();
        return (ListView) screen.get().findViewById(R.id.webFilesList);
    }

    private View row(ListView list, int i) throws Exception {
        // Rows exist only once laid out, so this waits for row i.
        TestPrinters.waitFor(() -> list.getChildCount() > i);
        return list.getChildAt(i);
    }

    /** Taps the row and returns the dialog it opens, once its message is the expected one. */
    private AlertDialog tap(View row, String message) throws Exception {
        row.performClick();
        // String.valueOf turns a missing message into "null", so the wait keeps polling instead of
        // throwing.
        TestPrinters.waitFor(() -> message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void listsAndDownloadsWebFiles() throws Exception {
        // The model is a singleton that persists between tests, so it is emptied first.
        WebFilesModel.getInstance().clearFileList();
        File dir = Files.createTempDirectory("files").toFile();
        try (WebDavServer dav = new WebDavServer()) {
            File a = dav.put("a.zpl", 4500);
            dav.put("B.txt", 2100);
            // The subfolder is not listed, so only two rows appear.
            new File(dav.dir, "folder").mkdir();
            launcher = Robolectric.buildActivity(ZebraUtilitiesApplication.class).setup().get();
            PreferenceManager.getDefaultSharedPreferences(launcher).edit().putBoolean("REMOTE_STORAGE_CHECKBOX", true)
                    .putString("REMOTE_STORAGE_URL", dav.url).putString("REMOTE_STORAGE_USERNAME", WebDavServer.USER)
                    .putString("REMOTE_STORAGE_PASSWORD", WebDavServer.PASS).putString("FILE_DIRECTORY", dir.getPath()).commit();

            ListView list = open();
            TestPrinters.waitFor(() -> list.getCount() == 2);
            String[] names = {"a.zpl", "B.txt"};
            // 4500 and 2100 bytes show as whole K, rounded down.
            String[] sizes = {"4 K", "2 K"};
            for (int i = 0; i < 2; i++) {
                View r = row(list, i);
                assertEquals(names[i], ((TextView) r.findViewById(R.id.fileName)).getText().toString());
                assertEquals(sizes[i], ((TextView) r.findViewById(R.id.fileSize)).getText().toString());
                // Dates are shown to the second, so the expected time drops its milliseconds
                // before formatting in the default time zone.
                assertEquals(new SimpleDateFormat("MMMM dd, yyyy HH:mm:ss").format(new File(dav.dir, names[i]).lastModified() / 1000 * 1000),
                        ((TextView) r.findViewById(R.id.fileDate)).getText().toString());
            }

            View r0 = row(list, 0);
            // A new file asks to be saved. Once the download finishes, the row turns light gray
            // and shows its check box.
            tap(r0, "Save file a.zpl?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestPrinters.waitFor(() -> WebFilesModel.getInstance().getFileData("a.zpl").downloadState == DownloadState.finished);
            assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(dir, "a.zpl").toPath()));
            assertEquals(Color.LTGRAY, ((ColorDrawable) r0.getBackground()).getColor());
            assertEquals(View.VISIBLE, r0.findViewById(R.id.checkBox).getVisibility());

            // Reopened, the downloaded file is tappable again and asks to overwrite; a new empty file is listed.
            dav.put("empty.txt", 0);
            // Sorted ignoring case, the three rows are a.zpl, B.txt and empty.txt, so empty.txt is
            // row 2.
            ListView list2 = open();
            TestPrinters.waitFor(() -> list2.getCount() == 3);
            View a2 = row(list2, 0);
            // Declining the overwrite leaves the file in place, and the same row can be tapped
            // again.
            tap(a2, "File a.zpl exists on device").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            // Overwritten while the adapter is rebuilt, as on a rotation, and its rows not yet drawn.
            tap(a2, "File a.zpl exists on device").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // This adapter is never attached. Building one over the model's list mid-download must
            // not stop the download from reaching finished.
            new WebFileListAdapter(screen.get(), WebFilesModel.getInstance().getFileList());
            TestPrinters.waitFor(() -> WebFilesModel.getInstance().getFileData("a.zpl").downloadState == DownloadState.finished);
            // A zero-byte file fails with an Empty File error.
            tap(row(list2, 2), "Save file empty.txt?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestPrinters.waitFor(() -> "Failed to Download empty.txt".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            assertEquals("Error: Empty File", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
            // An empty FILE_DIRECTORY stops the save before any download starts.
            PreferenceManager.getDefaultSharedPreferences(launcher).edit().putString("FILE_DIRECTORY", "").commit();
            tap(row(list2, 1), "Cannot save file because no directory was specified");
            assertEquals("Error: File Directory", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

            // A wrong password: the old list is dropped, the error shows and OK closes the screen.
            PreferenceManager.getDefaultSharedPreferences(launcher).edit().putString("REMOTE_STORAGE_PASSWORD", "wrong").commit();
            closesWith(open(), "Error: Connection Failed");
            assertEquals(0, WebFilesModel.getInstance().getFileList().size());
            PreferenceManager.getDefaultSharedPreferences(launcher).edit().putBoolean("REMOTE_STORAGE_CHECKBOX", false).commit();
            // The expected title ends in a space, and equals needs that space.
            closesWith(open(), "Error: Remote Storage not configured ");
        } finally {
            // Runs after the server has closed and removes what was downloaded.
            for (File f : dir.listFiles()) {
                f.delete();
            }
            dir.delete();
        }
    }

    private void closesWith(ListView list, String title) throws Exception {
        // Waits for the title, presses OK, then waits for the screen to finish.
        TestPrinters.waitFor(() -> title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestPrinters.waitFor(() -> screen.get().isFinishing());
    }

    /** The server's order is its own: the model keeps the list sorted by name, ignoring case. */
    @Test
    public void modelSortsByNameIgnoringCase() {
        // The names are added as b, C, a. A case-sensitive sort would give "Cab", so "abC" shows
        // that case is ignored.
        WebFilesModel model = WebFilesModel.getInstance();
        model.clearFileList();
        String names = "";
        for (String name : new String[] {"b", "C", "a"}) {
            model.addToFileList(new WebFilesData(name, "", 1, null));
        }
        for (WebFilesData data : model.getFileList()) {
            names += data.fileName;
        }
        assertEquals("abC", names);
    }
}
