/*
 * Supplies file entries bundled in the app's assets, reading the names under canned/formats and
 * canned/images and tagging each one CANNED_FILE; the other category adds nothing.
 */
package com.zebra.android.zebrautilities.screens.files;

import com.zebra.android.zebrautilities.ZebraUtilitiesApplication;

import java.io.IOException;
import java.util.List;

public class CannedFilesLister implements FileLister {
    @Override
    public void getListOfFormatFiles(List<FileDescriptor> listOfFiles) {
        addCannedFilesToList(listOfFiles, "canned/formats");
    }

    @Override
    public void getListOfImageFiles(List<FileDescriptor> listOfFiles) {
        addCannedFilesToList(listOfFiles, "canned/images");
    }

    @Override
    public void getListOfOtherFiles(List<FileDescriptor> listOfFiles) {
    }

    /**
     * Appends one entry per name found in the asset folder; if listing throws IOException the
     * empty array is kept, so the caller's list is left unchanged.
     */
    private void addCannedFilesToList(List<FileDescriptor> listOfFiles, String cannedPath) {
        String[] listOfCannedFiles = new String[0];
        try {
            listOfCannedFiles = ZebraUtilitiesApplication.ZEBRA_UTIL_APP_CONTEXT.getAssets().list(cannedPath);
        } catch (IOException ignored) {
        }

        for (String fileName : listOfCannedFiles) {
            listOfFiles.add(new FileDescriptor("CANNED_FILE", fileName));
        }
    }
}
