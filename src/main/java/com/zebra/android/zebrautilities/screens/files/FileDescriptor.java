/*
 * An immutable pair, set once in the constructor; DirectoryListerImpl creates one with the source
 * PHONE_FILE for each name it lists.
 */
package com.zebra.android.zebrautilities.screens.files;

/**
 * A file name and where it comes from: "PHONE_FILE", "CANNED_FILE" or "PRINTER_FILE".
 */
public class FileDescriptor {
    private String fileSource;
    private String fileName;

    public FileDescriptor(String source, String name) {
        this.fileSource = source;
        this.fileName = name;
    }

    public String getFileSource() {
        return fileSource;
    }

    public String getFileName() {
        return fileName;
    }
}
