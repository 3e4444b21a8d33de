/*
 * Holds one remote file's listing details, fixed at creation, plus mutable download progress and
 * state that start as inactive at 0 percent. Files order by name ignoring case, which the model
 * uses to keep its list sorted.
 */
package com.zebra.android.zebrautilities.screens.webfiles;

import org.apache.webdav.lib.WebdavResource;

public class WebFilesData implements Comparable<WebFilesData> {
  public static enum DownloadState { inProgress, finished, inactive };
  public final String fileDate;
  public final String fileName;
  public final long fileSizeInBytes;
  public final WebdavResource webdavResource;
  public int currentProgress; // download progress in percent
  public DownloadState downloadState; // current download state of the file
  

  public WebFilesData(String fileName, String fileDate, 
                      long fileSize, WebdavResource webdavResource) {
    this.fileName = fileName;
    this.fileDate = fileDate;
    this.fileSizeInBytes = fileSize;
    this.webdavResource = webdavResource;
    downloadState = DownloadState.inactive;
    currentProgress = 0;
  }
  
  public int compareTo(WebFilesData another) {
      // Case is ignored, so "apple" sorts before "Banana"; names differing only in case compare as
      // equal.
      return this.fileName.compareToIgnoreCase(another.fileName);
  }
}
