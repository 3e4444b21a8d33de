/*
 * Lists the files in the configured WebDAV folder each time the screen resumes, ending with an
 * alert and finish() when remote storage is off or the listing fails. The connection settings live
 * in static fields that outlive the activity; when a later visit finds them different from the
 * current options, the cached list in the WebFilesModel singleton is cleared before a new adapter
 * is bound to it. The listing runs on a worker thread under a progress dialog, and new entries are
 * merged into the model on the UI thread. Destroying the screen turns finished downloads back to
 * inactive.
 */
package com.zebra.android.zebrautilities.screens.webfiles;

import android.app.ProgressDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.zebrautilities.R;
import com.zebra.android.zebrautilities.ZebraActivityBase;
import com.zebra.android.zebrautilities.util.UIHelper;
import com.zebra.android.zebrautilities.util.ZebraUtilitiesOptions;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.commons.httpclient.HttpURL;
import org.apache.webdav.lib.WebdavResource;

public class WebFiles extends ZebraActivityBase {
    private WebFileListAdapter adapter = null;

    /**
     * Static, with the next two fields, so the settings of the last listing survive from one
     * instance to the next for loginHasChanged to compare.
     */
    private static String urlString;

    private static String userName;

    private static String password;

    public WebFiles() {        
        super("Web Files", R.layout.screens_web_files);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ZebraUtilitiesOptions.getRemoteStorageMode()) {
            setupFileList();
        } else {
            remoteStorageNotEnabledErrorDialog();
        }
    }

    private void setupFileList() {
        // if the device isn't setup for remote content, just finish this
        // activity and return
        if (ZebraUtilitiesOptions.getRemoteStorageMode()) {
            WebFilesModel webFilesModel = WebFilesModel.getInstance();
            // On a first run the fields are still null and there is nothing to compare, so
            // loginHasChanged is only called once they are set.
            if (!firstRunOfWebFiles() && loginHasChanged()) {
                webFilesModel.clearFileList();
            }

            urlString = ZebraUtilitiesOptions.getRemoteStorageUrl();
            // The user name is stored and compared in lower case, so changing only its case keeps
            // the cached list.
            userName = ZebraUtilitiesOptions.getRemoteStorageUserName().toLowerCase();
            password = ZebraUtilitiesOptions.getRemoteStoragePassword();

            // Each resume builds a new list view and adapter, which also replaces the adapter's
            // shared progress-bar map.
            setContentView(R.layout.screens_web_files);
            ListView webFilesListview = findViewById(R.id.webFilesList);
            TextView emptyView = findViewById(R.id.webFilesEmptyList);
            webFilesListview.setEmptyView(emptyView);

            // The adapter gets the model's own list object, so model changes show once the adapter
            // is notified.
            adapter = new WebFileListAdapter(this, webFilesModel.getFileList());
            webFilesListview.setAdapter(adapter);
            // Merges into the cached list; entries already present keep their download state.
            populateFileList();
        } else {
            remoteStorageNotEnabledErrorDialog();
        }
    }

    private void remoteStorageNotEnabledErrorDialog() {
        UIHelper.showAlertOnGuiThread(this, "Please use Remote Options to configure Remote Storage",
                "Error: Remote Storage not configured ", new Runnable() {
                    public void run() {
                        finish();
                    }
                });
    }

    private boolean firstRunOfWebFiles() {
        return urlString == null || userName == null || password == null;
    }

    private boolean loginHasChanged() {
        boolean urlStringChanged = !urlString.equals(ZebraUtilitiesOptions.getRemoteStorageUrl());
        boolean userNameChanged = !userName.equals(ZebraUtilitiesOptions.getRemoteStorageUserName().toLowerCase());
        boolean passwordChanged = !password.equals(ZebraUtilitiesOptions.getRemoteStoragePassword());
        return urlStringChanged || userNameChanged || passwordChanged;
    }

    private void populateFileList() {

        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Retrieving File List...");
        pd.show();

        new Thread(new Runnable() {
            public void run() {
                WebFilesModel model = WebFilesModel.getInstance();

                try {
                    HttpURL url = new HttpURL(urlString);
                    url.setUserinfo(userName, password);

                    WebdavResource webdavResource = new WebdavResource(url);
                    final WebdavResource[] list;
                    try {
                        webdavResource.setFollowRedirects(true);
                        list = webdavResource.listWebdavResources();
                    } finally {
                        webdavResource.close();
                    }

                    // The model's list backs the adapter, so it changes on the UI thread, right
                    // before the list view is told.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            addWebFilesToModel(list);
                            adapter.notifyDataSetChanged();
                        }
                    });

                } catch (Exception e) {
                    // Any failure, including a bad URL or login, puts every file back to inactive
                    // with progress 0, and the alert finishes the screen once dismissed.
                    model.resetAllDownloads();
                    handleException("Could not connect to Remote File sever");
                } finally {
                    // Dismissed on both success and failure, unless the screen has been destroyed
                    // and its windows with it.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (!isDestroyed()) {
                                pd.dismiss();
                            }
                        }
                    });
                }
            }

            private void handleException(String message) {
                UIHelper.showAlertOnGuiThread(WebFiles.this, message, "Error: Connection Failed", new Runnable() {
                    public void run() {
                        finish();
                    }
                });
            }

        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WebFilesModel webFilesModel = WebFilesModel.getInstance();
        // Only finished entries change, so their rows become tappable again next time; downloads
        // still in progress are left as they are.
        webFilesModel.moveAllFinishedDownloadsToInactive();
    }

    private void addWebFilesToModel(WebdavResource[] list) {
        WebFilesModel localModel = WebFilesModel.getInstance();
        for (WebdavResource thisResource : list) {
            String fileName = thisResource.getDisplayName();
            // ignore directories and don't add repeats
            if (!thisResource.isCollection() && !localModel.fileIsInList(fileName)) {
                long lastModified = thisResource.getGetLastModified();

                DateFormat dateFormatter = new SimpleDateFormat("MMMM dd, yyyy HH:mm:ss");
                // Dates are formatted in the device's current time zone.
                dateFormatter.setTimeZone(Calendar.getInstance().getTimeZone());

                // create a WebFilesData object and add to model
                localModel.addToFileList(new WebFilesData(fileName, dateFormatter.format(lastModified),
                        thisResource.getGetContentLength(), thisResource));
            }
        }
    }
}
