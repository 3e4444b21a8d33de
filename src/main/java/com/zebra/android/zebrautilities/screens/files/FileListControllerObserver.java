package com.zebra.android.zebrautilities.screens.files;

/**
 * Implemented by screens that redraw when the controller refreshes the model.
 */
public interface FileListControllerObserver {
    /**
     * Indicates that the contents of the list have been updated.
     */
    public void filesListUpdated();

}
