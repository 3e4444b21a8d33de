/*
 * Fills the shared FilesListModel with three groups of file entries and tells registered observers
 * when the printer part is done. updateFileList resets the model, then gathers phone files from a
 * DirectoryListerImpl over the configured file directory and bundled files from CannedFilesLister,
 * and writes each group as string maps that the screen's adapter reads. A ZebraPrinterTask may
 * return format file names from the selected printer, which its onPostExecute appends to the
 * format group; observers are notified only from that callback.
 */
package com.zebra.android.zebrautilities.screens.files;

import android.app.Activity;

import com.zebra.android.zebrautilities.R;
import com.zebra.android.zebrautilities.util.UIHelper;
import com.zebra.android.zebrautilities.util.ZebraPrinterTask;
import com.zebra.android.zebrautilities.util.ZebraUtilitiesOptions;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileListController {

    /**
     * Map keys shared with the FilesList adapter: GROUPING_NAME and NUM_OF_FILES label the group
     * rows, while FILE_NAME and FILE_IMAGE fill the child rows; the group constants below index
     * the model's lists in Formats, Images, Other order.
     */
    public static final String GROUPING_NAME = "GROUPING_NAME";
    public static final String NUM_OF_FILES = "NUM_OF_FILES";
    public static final String FILE_NAME = "FILE_NAME";
    public static final String FILE_IMAGE = "FILE_IMAGE";

    public static final int FORMAT_GROUP = 0;
    public static final int IMAGE_GROUP = 1;
    public static final int OTHER_GROUP = 2;

    private Activity activity;
    private FileLister directoryLister = null;

    private FilesListModel model = null;
    private List<FileListControllerObserver> filesListObservers;

    /**
     * Reads the directory option once, when the controller is built, and fills the model at once,
     * so local entries exist before any observer registers.
     */
    public FileListController(Activity activity, FilesListModel model) {
        this.model = model;
        this.activity = activity;
        filesListObservers = new ArrayList<FileListControllerObserver>();
        String fileDirectory = ZebraUtilitiesOptions.getFileDir();
        directoryLister = new DirectoryListerImpl(fileDirectory);
        updateFileList();
    }

    public void registerFileListControllerObserver(FileListControllerObserver observer) {
        filesListObservers.add(observer);
    }

    public void updateFileList() {
        // Clears the model's lists in place, so references already held by an adapter stay valid
        // and everything below is appended to empty groups.
        model.init();
        List<List<Map<String, String>>> fileList = model.getFileList();
        new ZebraPrinterTask<Object, Integer, String[]>(activity) {
            @Override
            public void onPostExecute(String[] printerFormatFiles) {
                super.onPostExecute(printerFormatFiles);
                // A null result means printer retrieval is switched off; no printer rows are
                // added, but observers are still notified.
                if (printerFormatFiles != null) {
                    List<List<Map<String, String>>> fileList = FileListController.this.model.getFileList();
                    List<FileDescriptor> listOfFormatFiles = new ArrayList<FileDescriptor>();
                    for (String printerFormatFile : printerFormatFiles) {
                        listOfFormatFiles.add(new FileDescriptor("PRINTER_FILE", printerFormatFile));
                    }
                    fillGroupWithFileNames(FORMAT_GROUP, listOfFormatFiles, fileList);
                }
                notifyFileListObservers();
            }

            @Override
            public String[] doWork(Object[] params) throws ConnectionException, ZebraIllegalArgumentException, IOException {
                String[] formatExtensions = {"fmt", "lbl", "zpl"};
                String[] filesToList = null;
                boolean retrieveFilesFromPrinter = ZebraUtilitiesOptions.getFilesFromPrinter();
                if (retrieveFilesFromPrinter) {
                    // Only names with these extensions are requested, which is why the results go
                    // into the format group.
                    filesToList = printer.retrieveFileNames(formatExtensions);
                }
                return filesToList;
            }

            @Override
            public void handleError(Exception e) {
                UIHelper.showErrorOnGuiThread(FileListController.this.activity, e.getLocalizedMessage(), null);
            }

        };

        List<FileDescriptor> listOfImageFiles = new ArrayList<FileDescriptor>();
        List<FileDescriptor> listOfFormatFiles = new ArrayList<FileDescriptor>();
        List<FileDescriptor> listOfOtherFiles = new ArrayList<FileDescriptor>();
        directoryLister.getListOfImageFiles(listOfImageFiles);
        directoryLister.getListOfFormatFiles(listOfFormatFiles);
        directoryLister.getListOfOtherFiles(listOfOtherFiles);

        CannedFilesLister cannedFiles = new CannedFilesLister();
        cannedFiles.getListOfImageFiles(listOfImageFiles);
        cannedFiles.getListOfFormatFiles(listOfFormatFiles);
        cannedFiles.getListOfOtherFiles(listOfOtherFiles);

        // Local format entries go in first, so printer names from onPostExecute follow them. The
        // count then covers both: for example, 2 phone files, 3 canned files and 4 printer files
        // end as "9 Files".
        fillGroupWithFileNames(FORMAT_GROUP, listOfFormatFiles, fileList);

        fillGroupWithFileNames(IMAGE_GROUP, listOfImageFiles, fileList);
        fillGroupWithFileNames(OTHER_GROUP, listOfOtherFiles, fileList);
    }

    protected void notifyFileListObservers() {
        for (FileListControllerObserver observer : filesListObservers) {
            observer.filesListUpdated();
        }
    }

    private void fillGroupWithFileNames(int groupNumber, List<FileDescriptor> fileDescriptors, List<List<Map<String, String>>> fileList) {
        List<Map<String, String>> listOfFileMaps = fileList.get(groupNumber);
        for (FileDescriptor fileDescriptor : fileDescriptors) {
            Map<String, String> fileNameMap = new HashMap<String, String>();
            fileNameMap.put(FILE_NAME, fileDescriptor.getFileName());
            // CANNED_FILE gets the canned icon, PRINTER_FILE gets the printer icon, and any other
            // source gets the phone icon. The id is stored as a string because the row maps hold
            // only strings.
            int imageId = R.drawable.fileicon_phone;
            if (fileDescriptor.getFileSource().equals("CANNED_FILE")) {
                imageId = R.drawable.fileicon_canned;
            } else if (fileDescriptor.getFileSource().equals("PRINTER_FILE")) {
                imageId = R.drawable.fileicon_printer;
            }
            fileNameMap.put(FILE_IMAGE, Integer.toString(imageId));
            fileNameMap.put("FILE_SOURCE", fileDescriptor.getFileSource());
            listOfFileMaps.add(fileNameMap);
        }
        // The count is the group's total size after appending, not the number just added.
        model.getGroupData().get(groupNumber).put(NUM_OF_FILES, listOfFileMaps.size() + " Files");
    }



}
