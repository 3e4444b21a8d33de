/*
 * Contract for a file source that appends its format, image and other entries to lists the caller
 * owns.
 */
package com.zebra.android.zebrautilities.screens.files;

import java.util.List;

public interface FileLister {
    public void getListOfFormatFiles(List<FileDescriptor> listOfFiles);

    public void getListOfImageFiles(List<FileDescriptor> listOfFiles);

    public void getListOfOtherFiles(List<FileDescriptor> listOfFiles);

}
