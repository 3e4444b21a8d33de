/*
 * Walks from the launcher to Options and on to Remote Options, then fills the remote storage
 * preferences with a live WebDavServer's url and user. It presses the test button with the right
 * password and again with a wrong one, checking each press by waiting for its toast. The server is
 * closed by try-with-resources even when a check fails.
 */
package com.zebra.android.zebrautilities.screens.options;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;

import com.zebra.android.zebrautilities.R;
import com.zebra.android.zebrautilities.StartTest;
import com.zebra.android.zebrautilities.TestPrinters;
import com.zebra.android.zebrautilities.screens.webfiles.WebDavServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Remote Options, opened from the launcher's Options, tests the connection to rclone's
 * WebDAV server.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteOptionsTest {

    @Test
    public void testButtonReportsConnection() throws Exception {
        try (WebDavServer dav = new WebDavServer()) {
            PreferenceActivity options = (PreferenceActivity) StartTest.menu(StartTest.launch(), R.id.options, OptionsScreen.class);
            options.findPreference("remoteStoreButton").performClick(options.getPreferenceScreen());
            PreferenceActivity remote = (PreferenceActivity) StartTest.next(options, RemoteOptionsScreen.class);

            ((CheckBoxPreference) remote.findPreference("REMOTE_STORAGE_CHECKBOX")).setChecked(true);
            ((EditTextPreference) remote.findPreference("REMOTE_STORAGE_URL")).setText(dav.url);
            ((EditTextPreference) remote.findPreference("REMOTE_STORAGE_USERNAME")).setText(WebDavServer.USER);
            // Passwords and expected toasts pair up by index.
            String[] passwords = {WebDavServer.PASS, "wrong"};
            String[] results = {"Successfully connected to remote storage", "Failed to connect to remote storage"};
            for (int i = 0; i < 2; i++) {
                ((EditTextPreference) remote.findPreference("REMOTE_STORAGE_PASSWORD")).setText(passwords[i]);
                remote.findPreference("REMOTE_STORAGE_TEST").performClick(remote.getPreferenceScreen());
                // Copied into a local so the lambda can capture it. The second wait looks for
                // different text, so the first toast cannot satisfy it.
                String result = results[i];
                TestPrinters.waitFor(() -> result.equals(ShadowToast.getTextOfLatestToast()));
            }
        }
    }
}
