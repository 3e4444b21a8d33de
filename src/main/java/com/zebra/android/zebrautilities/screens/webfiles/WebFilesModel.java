/*
 * Keeps the single shared list of remote files and their download state across screens and adapter
 * rebuilds. getInstance creates the instance on first call; lookups scan the list by exact file
 * name, use the first match, and fall back to null, false or 0 when none matches. Any progress
 * write marks a file inProgress, finishing zeroes its progress, and the reset helpers move files
 * back to inactive.
 */
package com.zebra.android.zebrautilities.screens.webfiles;

import com.zebra.android.zebrautilities.screens.webfiles.WebFilesData.DownloadState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WebFilesModel {

    private static WebFilesModel webFilesModel = null;
    
    /**
     * Static and created in the private constructor, which runs at most once through getInstance,
     * so there is one list.
     */
    private static List<WebFilesData> fileList = null;
    
    private boolean modelIsCanceled = false;
    
    
    private WebFilesModel() {
        fileList = new ArrayList<WebFilesData>();
    }
    
    public static WebFilesModel getInstance() {
        if (webFilesModel == null) {
            webFilesModel = new WebFilesModel();
        }
        
        return webFilesModel;
    }
    
    public List<WebFilesData> getFileList() {
        return fileList;
    }
    
    public WebFilesData getFileData(String fileName) {
    	WebFilesData fileData = null;
        for(WebFilesData data : fileList) {
            if (data.fileName.equals(fileName)) {
            	fileData = data;
            	break;
            }
        }
        return fileData;
    }
    
    public void addToFileList(WebFilesData webFile) {
        fileList.add(webFile);
        // The whole list is re-sorted after each insert, keeping it ordered by name ignoring case;
        // duplicates are not checked here, so callers test fileIsInList first.
        Collections.sort(fileList);
    }
    
    public void clearFileList() {
        fileList.clear();
    }
    
    public void setDownloadStateFinished(String fileName) {
        WebFilesData webFilesData = getFileData(fileName);
        if (webFilesData != null) {
            // Progress is zeroed on finish, so a finished entry reports 0 rather than 100.
            webFilesData.currentProgress = 0;
            webFilesData.downloadState = DownloadState.finished;
        }
    }

    public void setCurrentProgress(String fileName, int progSnapShot) {
        WebFilesData webFilesData = getFileData(fileName);
        if (webFilesData != null) {
            // Any progress write, including 0 at download start, puts the file in the inProgress
            // state.
            webFilesData.downloadState = DownloadState.inProgress;
            webFilesData.currentProgress = progSnapShot;
        }
    }
    
    public boolean isCurrentlyDownloading(String fileName) {
    	boolean isCurrentlyDownloading =  false;
        WebFilesData webFilesData = getFileData(fileName);
        if (webFilesData != null) {
            isCurrentlyDownloading = webFilesData.downloadState == DownloadState.inProgress;
        }
        return isCurrentlyDownloading;
    }
    
    public int getCurrentProgress(String fileName) {
    	int currentProgress =  0;
        WebFilesData webFilesData = getFileData(fileName);
        if (webFilesData != null) {
            currentProgress = webFilesData.currentProgress;
        }
        return currentProgress;
    }
    
    public boolean fileIsInList(String fileName) {
        for (WebFilesData data : fileList) {
            if (data.fileName.equals(fileName)) return true;
        }
        return false;
    }
    
    public void resetAllDownloads() {
        for(WebFilesData data : fileList) {
            data.currentProgress = 0;
            data.downloadState = DownloadState.inactive;
        }
    }
    
    
    /**
     * Entries that are inProgress or already inactive are left unchanged.
     */
    public void moveAllFinishedDownloadsToInactive() {
        for(WebFilesData data : fileList) {
        	if (data.downloadState == DownloadState.finished) {
        	    data.downloadState = DownloadState.inactive;
        	}
        }
    }

    public boolean isCanceled() {
        return modelIsCanceled;
    }    
}
