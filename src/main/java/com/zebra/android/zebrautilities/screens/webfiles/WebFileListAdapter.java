/*
 * Feeds a list view with one row per remote file and drives each row's download. Tapping an idle
 * row asks for confirmation, then a worker thread fetches the file over WebDAV into the configured
 * directory and posts progress to the UI thread per chunk read. Progress and download state live
 * in the WebFilesModel singleton, so they survive adapter rebuilds, while each row's ProgressBar
 * sits in a static map keyed by file name so static callbacks can reach the latest drawn row.
 * getView redraws each row from the model: finished rows are grayed and disabled, downloading rows
 * show the stored percentage, and only idle rows get a click listener.
 */
package com.zebra.android.zebrautilities.screens.webfiles;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zebra.android.zebrautilities.R;
import com.zebra.android.zebrautilities.screens.webfiles.WebFilesData.DownloadState;
import com.zebra.android.zebrautilities.util.UIHelper;
import com.zebra.android.zebrautilities.util.ZebraUtilitiesOptions;
import com.zebra.sdk.util.internal.Sleeper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpURL;
import org.apache.webdav.lib.WebdavResource;

public class WebFileListAdapter extends BaseAdapter {
    protected Activity activity;

    protected LayoutInflater mInflater;
    protected List<WebFilesData> webFiles;
    protected WebFilesModel webFilesModel;
    
    // the image and list item contain a 'progress bar'
    protected static Map<String, ProgressBar> progressBars;

    public WebFileListAdapter(Activity activity, List<WebFilesData> files) {
        this.activity = activity;
        this.mInflater = LayoutInflater.from(activity);
        this.webFiles = files;
        // Each new adapter, for example after a screen rotation, replaces the shared map, so
        // lookups return null until the rows are drawn again.
        progressBars = new HashMap<String, ProgressBar>();
        this.webFilesModel = WebFilesModel.getInstance();
    }

    public int getCount() {
        return webFiles.size();
    }

    public Object getItem(int position) {
        // Returns the position itself, not a file entry; rows read their data from webFiles
        // directly.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call and convertView is ignored, so each drawn row has
        // its own bar.
        View layoutView = mInflater.inflate(R.layout.list_item_with_image_and_three_fields, null);
        ProgressBar pBar = layoutView.findViewById(R.id.zebraProgressBar);
        final String fileName = webFiles.get(position).fileName;
        // A later draw of the same file name overwrites this entry, so the map always holds the
        // most recently drawn bar.
        progressBars.put(fileName, pBar);
        
        // modify the progress bar to fit the Zebra theme
        LayerDrawable customprogressBar = (LayerDrawable) layoutView.getResources().getDrawable(
						R.drawable.custom_progress_bar_colors);
        pBar.setProgressDrawable(customprogressBar);
        
        // State is read from the model rather than the row, so a redraw after a rebuild shows the
        // same stage the download reached.
        boolean progressFinished = webFilesModel.getFileData(fileName).downloadState == DownloadState.finished;

        if (progressFinished) {
        	// set the file item to have gray background and hook up the check box image
        	layoutView.setBackgroundColor(Color.LTGRAY);
        	layoutView.findViewById(R.id.checkBox).setVisibility(View.VISIBLE);
        	layoutView.setEnabled(false);
        } else if (webFilesModel.isCurrentlyDownloading(fileName)) {
            // update the progress bar to reflect value saved off the Model
            int currentProgress = webFilesModel.getCurrentProgress(fileName);
            pBar.setVisibility(View.VISIBLE);
            pBar.setProgress(currentProgress);
        } else {
            // Only rows that are neither finished nor downloading become tappable.
            setUpListItemClickBehavior(layoutView, pBar, fileName);
        }

        TextView firstLine = layoutView.findViewById(R.id.fileName);
        TextView secondLine = layoutView.findViewById(R.id.fileDate);
        TextView thirdLine = layoutView.findViewById(R.id.fileSize);

        firstLine.setText(webFiles.get(position).fileName);
        secondLine.setText(webFiles.get(position).fileDate);
        // Integer division by 1000, so 2500 bytes shows "2 K" and anything under 1000 bytes shows
        // "0 K".
        thirdLine.setText(String.valueOf(webFiles.get(position).fileSizeInBytes / 1000) + " K");

        return layoutView;
    }

    private void setUpListItemClickBehavior(final View layoutView, final ProgressBar pBar, final String fileName) {

        layoutView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // A visible bar means a download for this row has already been started, so
                // repeated taps are ignored.
                boolean alreadyDownloadingFile = pBar.isShown();
                if (!alreadyDownloadingFile) {
                    String fileDir = ZebraUtilitiesOptions.getFileDir();
                    // An empty or missing directory is refused here, which also keeps the
                    // empty-path case away from addSlashToDirectoryPath.
                    if (fileDir != null && fileDir.length() > 0) {
                        // Existence only picks the dialog wording; the download writes over the
                        // file either way.
                        boolean alreadyExists = getFileOnDevice(fileName).exists();
                        AlertDialog alert = createDownloadFileDialog(layoutView, pBar, alreadyExists, fileName);
                        alert.show();
                    } else {
                        UIHelper.showAlertOnGuiThread(activity,
                                "Cannot save file because no directory was specified", "Error: File Directory", null);
                    }
                }
            }
        });

    }

    private AlertDialog createDownloadFileDialog(View layoutView, final ProgressBar pBar, boolean alreadyExists, final String fileName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(layoutView.getContext());

        String dialogQuestion;
        String positiveLabel;
        String negativeLabel;
        String title;
        if (alreadyExists) {
            dialogQuestion = "File " + fileName + " exists on device";
            positiveLabel = "Overwrite";
            negativeLabel = "Cancel";
            title = "File Exists";
        } else {
            dialogQuestion = "Save file " + fileName + "?";
            positiveLabel = "Yes";
            negativeLabel = "No";
            title = "Remote File";
        }

        builder
                .setMessage(dialogQuestion)
                .setTitle(title)
                .setCancelable(false)
                .setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The bar is shown before the download starts, so a second tap on the row
                        // is ignored from this point on.
                        pBar.setVisibility(View.VISIBLE);
                        doProgressBarWork(fileName);
                    }
                })
                .setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        return builder.create();
    }

    /**
     * Runs on the UI thread from the posted progress runnables. With no drawn bar the model alone
     * is marked finished once progress is at least 100; with a bar, progress is copied onto it
     * and, once it reaches the bar's max, the model is marked finished and the row is closed and
     * grayed. With the default max of 100, progress 100 finishes the row, while 99 only moves the
     * bar.
     */
    public static void notifyCurrentActivityProgressUpdate(String fileName) {
        WebFilesModel webFilesModel = WebFilesModel.getInstance();
        ProgressBar pBar = progressBars.get(fileName);
        boolean isCurrentlyDownloading = webFilesModel.isCurrentlyDownloading(fileName);
        // With the row not drawn since the adapter was rebuilt, the download is still marked
        // finished when the percentage is complete; the row shows it when drawn.
        if (pBar == null && isCurrentlyDownloading && webFilesModel.getCurrentProgress(fileName) >= 100) {
            webFilesModel.setDownloadStateFinished(fileName);
        }
        if (pBar != null && isCurrentlyDownloading) {
            // need to save progress off the model because the adapter gets rebuilt
            int currentProgress = webFilesModel.getCurrentProgress(fileName);
            pBar.setProgress(currentProgress);
            
            // Closing first resets and hides the bar; the row is then grayed and its checkBox
            // shown.
            if (pBar.getMax() <= currentProgress) {                
                webFilesModel.setDownloadStateFinished(fileName);
                closeProgressBar(pBar);
                updateFileCell(pBar);
            }
        }
    }

    private static void updateFileCell(ProgressBar pBar) {
    	// disable the download cell, lighten the color to signal a download done
    	View listItem = (View) pBar.getParent();
    	listItem.setClickable(false);
		listItem.setEnabled(false);
		listItem.setBackgroundColor(Color.LTGRAY);
		    		
		// show the check box image
		ImageView checkBox = listItem.findViewById(R.id.checkBox);
		checkBox.setVisibility(View.VISIBLE);
	}

	/**
	 * Used as the dismissal action of error alerts; hiding the bar makes the row's earlier click
	 * listener accept taps again.
	 */
	public static void abortCurrentActivity(String fileName) {
        ProgressBar pBar = progressBars.get(fileName);
        if (pBar != null && pBar.isShown()) {
            closeProgressBar(pBar);
        }
    }

    private static void closeProgressBar(ProgressBar pBar) {
        // Progress goes back to 0 so the bar starts empty if the download is tried again.
        pBar.setProgress(0);
        pBar.setVisibility(View.GONE);
    }

    private String addSlashToDirectoryPath(String path) {
        // Appends a slash only when missing, so "/sdcard/files" becomes "/sdcard/files/" and
        // "/sdcard/files/" is unchanged; an empty path throws StringIndexOutOfBoundsException from
        // charAt.
        return path.charAt(path.length() - 1) == '/' ? path : path + "/";
    }

    /**
     * Returns the file handle on the android device for the given file name
     * inside the configured file directory
     * 
     * @param fileName the name of the file
     * @return the file handle in the configured file directory
     */
    private File getFileOnDevice(String fileName) {
        String fileDir = ZebraUtilitiesOptions.getFileDir();
        String fileDirWithSlash = addSlashToDirectoryPath(fileDir);
        return new File(fileDirWithSlash + fileName);
    }

    /**
     * Canonical paths resolve ".." and links, so a name like "../x" lands outside the directory
     * and fails the prefix test. Adding the separator to the base keeps "/data/files2/x" from
     * matching base "/data/files".
     */
    private boolean isInsideFileDir(File file) throws IOException {
        String basePath = new File(ZebraUtilitiesOptions.getFileDir()).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

    private void doProgressBarWork(final String fileName) {
        final WebFilesData fileData = webFilesModel.getFileData(fileName);
        // The Handler binds to the calling thread's looper, here the UI thread of the dialog
        // click, so runnables posted from the worker run on the UI thread.
        final Handler handler = new Handler();

        // The percentage below divides by this size, so empty files are refused with an alert
        // instead.
        if (fileData.fileSizeInBytes > 0) {
            // Set the progress bar to 0
            // NOTE: need to do this in the model as well since it may change on
            // occasions where the adapter changes (e.g. rotate screen) and the
            // cached progress bars are recreated
            webFilesModel.setCurrentProgress(fileName, 0);
            new Thread(new Runnable() {
                public void run() {
                    try {
                        String urlString = ZebraUtilitiesOptions.getRemoteStorageUrl();
                        String username = ZebraUtilitiesOptions.getRemoteStorageUserName();
                        String password = ZebraUtilitiesOptions.getRemoteStoragePassword();
                        String urlWithSlash = addSlashToDirectoryPath(urlString);

                        // The file name is appended to the storage URL after a trailing slash is
                        // ensured.
                        HttpURL url = new HttpURL(urlWithSlash + fileName);
                        url.setUserinfo(username, password);

                        WebdavResource webdavResource = new WebdavResource(url);
                        webdavResource.setFollowRedirects(true);
                        InputStream inStream = null;
                        FileOutputStream destinationFileOutputStream = null;
                        try {
                            inStream = webdavResource.getMethodData();
                            File destinationFile = getFileOnDevice(fileName);
                            // The destination is checked before any output stream to it is opened;
                            // a file outside the directory is reported as "could not be created".
                            if (!isInsideFileDir(destinationFile)) {
                                throw new FileNotFoundException(destinationFile.getPath());
                            }
                            destinationFileOutputStream = new FileOutputStream(destinationFile);
                            copyFromWebToFile(handler, fileData, inStream, destinationFileOutputStream);
                        } finally {
                            if (destinationFileOutputStream != null)
                                destinationFileOutputStream.close();
                            if (inStream != null)
                                inStream.close();
                            if (webdavResource != null)
                                webdavResource.close();
                        }
                    } catch (FileNotFoundException e) {
                        handleException(e.getMessage() + " could not be created", e);
                    } catch (IOException e) {
                        handleException("Error reading/writing " + fileName, e);
                    } catch (InterruptedException e) {
                        handleException(fileName, e);
                    }
                }

                // Runs on the worker thread: the model entry goes back to inactive with progress
                // 0, and the alert's dismissal action hides the row's bar on the UI thread.
                private void handleException(String errorString, Exception e) {
                	e.printStackTrace();
                    WebFilesData webFilesData = webFilesModel.getFileData(fileName);
                    webFilesData.currentProgress = 0;
                    webFilesData.downloadState = DownloadState.inactive;
                    UIHelper.showAlertOnGuiThread(activity, errorString, 
                    		                      "Error: File Directory", new Runnable() {
						public void run() {
							abortCurrentActivity(fileName);
						}
					});
                }
            }).start();
        } else {
            UIHelper.showAlertOnGuiThread(activity, "Failed to Download " + fileName, "Error: Empty File", new Runnable() {
                public void run() {
                    abortCurrentActivity(fileName);
                }
            });
        }
    }

    /**
     * Reads 4096-byte chunks until read returns -1, writing each to the file and posting a
     * progress update per chunk. For a 10000-byte file, totals 4096, 8192 and 10000 give progress
     * 40, 81 and 100.
     */
    private void copyFromWebToFile(Handler handler, final WebFilesData fileData, InputStream inStream,
            FileOutputStream destinationFileOutputStream) throws IOException, InterruptedException {
        final String fileName = fileData.fileName;

        int len = 0;
        int total = 0;

        byte[] buf = new byte[4096];
        while (true) {
            len = inStream.read(buf);
            if (len < 0) {
                break;
            }
            destinationFileOutputStream.write(buf, 0, len);
            total += len;
            
            // pause briefly between chunks
            Sleeper.sleep(100L);
    
            // set the current progress locally and then signal an update
            final int progress = (int) ((total / (float) fileData.fileSizeInBytes) * 100);
            Runnable runnable = new Runnable() {
                public void run() {
                    // Checked when the post runs on the UI thread: if an error moved the file to
                    // inactive or it already finished, the late update is dropped, since
                    // setCurrentProgress would otherwise mark it inProgress again.
                    if (fileData.downloadState == DownloadState.inProgress) {
                        webFilesModel.setCurrentProgress(fileName, progress);
                        notifyCurrentActivityProgressUpdate(fileName);
                    }
                }
            };

            handler.post(runnable);
        }
    }
}
