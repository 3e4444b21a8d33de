/*
 * Lists one phone directory. Each of the three getters calls addFiles with its kind, which rescans
 * the directory, keeps the plain files whose extension kindOf maps to that kind, and sorts their
 * names. The resulting descriptors are appended to the caller's list, which is not cleared first.
 */
package com.zebra.android.zebrautilities.screens.files;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Lists the files of a phone directory, by name, as PHONE_FILE: formats by the extensions the
 * controller asks the printer for, images by the types Android decodes, the rest as other files.
 * A missing directory lists nothing.
 */
public class DirectoryListerImpl implements FileLister {
    private static final List<String> FORMAT_EXTENSIONS = Arrays.asList("fmt", "lbl", "zpl");
    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("png", "jpg", "jpeg", "gif", "bmp", "webp");
    private static final int FORMAT = 0;
    private static final int IMAGE = 1;
    private static final int OTHER = 2;

    private String directory;

    public DirectoryListerImpl(String dir) {
        this.directory = dir;
    }

    @Override
    public void getListOfFormatFiles(List<FileDescriptor> listOfFiles) {
        addFiles(listOfFiles, FORMAT);
    }

    @Override
    public void getListOfImageFiles(List<FileDescriptor> listOfFiles) {
        addFiles(listOfFiles, IMAGE);
    }

    @Override
    public void getListOfOtherFiles(List<FileDescriptor> listOfFiles) {
        addFiles(listOfFiles, OTHER);
    }

    private void addFiles(List<FileDescriptor> listOfFiles, int kind) {
        // listFiles returns null when the path is not a directory or cannot be read; that case,
        // like a null directory, adds nothing.
        File[] files = directory == null ? null : new File(directory).listFiles();
        List<String> names = new ArrayList<String>();
        for (File file : files == null ? new File[0] : files) {
            if (file.isFile() && kindOf(file.getName()) == kind) {
                names.add(file.getName());
            }
        }
        // The sort uses plain String order, which is case-sensitive, so upper-case names come
        // before lower-case ones.
        Collections.sort(names);
        for (String name : names) {
            listOfFiles.add(new FileDescriptor("PHONE_FILE", name));
        }
    }

    private static int kindOf(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // The extension is the text after the last dot, in lower case: Label.ZPL gives zpl, and
        // archive.tar.gz gives gz. A name without a dot matches neither list, so it counts as
        // OTHER.
        String extension = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.US);
        if (FORMAT_EXTENSIONS.contains(extension)) {
            return FORMAT;
        }
        return IMAGE_EXTENSIONS.contains(extension) ? IMAGE : OTHER;
    }
}
