/*
 * Drives the Options and Remote Options preference screens the way a user would, by setting
 * preference values, and checks both the summaries shown and what ZebraUtilitiesOptions then
 * reports. set writes one value and drains the main looper; assertSummaries compares summaries
 * given as key and expected-text pairs. Both tests start from a fresh launcher and reach the
 * screens through StartTest's helpers.
 */
package com.zebra.android.zebrautilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.zebra.android.zebrautilities.screens.options.OptionsScreen;
import com.zebra.android.zebrautilities.screens.options.RemoteOptionsScreen;
import com.zebra.android.zebrautilities.util.ZebraUtilitiesOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Options and Remote Options, opened from the launcher's menu. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    /**
     * Only list and edit-text preferences are handled. Any other preference type throws
     * ClassCastException.
     */
    private static void set(PreferenceActivity screen, String key, String value) {
        Object p = screen.findPreference(key);
        if (p instanceof ListPreference) {
            ((ListPreference) p).setValue(value);
        } else {
            ((EditTextPreference) p).setText(value);
        }
        // Draining the main looper lets any work the change queued on the main thread run before
        // the caller reads summaries or options.
        ShadowLooper.idleMainLooper();
    }

    /**
     * kv alternates key and expected summary, so it must have an even length. An odd one throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static void assertSummaries(PreferenceActivity screen, String... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            assertEquals(kv[i + 1], screen.findPreference(kv[i]).getSummary().toString());
        }
    }

    @Test
    public void customPageSizeReachesTheJobs() throws Exception {
        PreferenceActivity options = (PreferenceActivity) StartTest.menu(StartTest.launch(), R.id.options, OptionsScreen.class);
        // These are the summaries of untouched preferences, i.e. the defaults on a fresh start.
        assertSummaries(options, "DEFAULT_PRINTER_PORT", "Current Printer Port: Use Default",
                "PAGE_SIZE_OPTION", "Current Page Size: 4 x 6 in, 203 dpi",
                "CUSTOM_DPI", "Current DPI: 203 dpi",
                "GET_FILES_FROM_PRINTER", "Not Retrieving Labels From Printer");
        // The DPI field is disabled until "Custom..." is chosen as the page size.
        assertFalse(options.findPreference("CUSTOM_DPI").isEnabled());

        set(options, "PAGE_SIZE_OPTION", "Custom...");
        assertTrue(options.findPreference("CUSTOM_DPI").isEnabled());
        set(options, "CUSTOM_PAGE_WIDTH", "2.5");
        set(options, "CUSTOM_PAGE_HEIGHT", "1.25");
        set(options, "CUSTOM_DPI", "300");
        assertSummaries(options, "CUSTOM_DPI", "Current DPI: 300 dpi", "CUSTOM_PAGE_HEIGHT", "Current Page Height: 1.25");
        // Width and height come back as the typed strings ("2.5", "1.25"), while DPI comes back as
        // an int.
        assertEquals("2.5", ZebraUtilitiesOptions.getCurrentWidth());
        assertEquals("1.25", ZebraUtilitiesOptions.getCurrentHeight());
        assertEquals(300, ZebraUtilitiesOptions.getCurrentDpi());

        set(options, "PAGE_SIZE_OPTION", "3 x 2 in, 203 dpi");
        assertFalse(options.findPreference("CUSTOM_DPI").isEnabled());
        assertEquals("3", ZebraUtilitiesOptions.getCurrentWidth());
        assertEquals(203, ZebraUtilitiesOptions.getCurrentDpi());
    }

    @Test
    public void remoteUrlGetsHttpWhenItHasNoScheme() throws Exception {
        PreferenceActivity options = (PreferenceActivity) StartTest.menu(StartTest.launch(), R.id.options, OptionsScreen.class);
        Preference button = options.findPreference("remoteStoreButton");
        // The listener is invoked directly, and the Remote Options screen it starts is then built
        // from the recorded Intent.
        button.getOnPreferenceClickListener().onPreferenceClick(button);
        PreferenceActivity remote = (PreferenceActivity) StartTest.next(options, RemoteOptionsScreen.class);
        set(remote, "REMOTE_STORAGE_URL", " localhost:8080/Dav");
        assertEquals("http://localhost:8080/Dav", ZebraUtilitiesOptions.getRemoteStorageUrl());
        assertSummaries(remote, "REMOTE_STORAGE_URL", "Current URL: http://localhost:8080/Dav");
        set(remote, "REMOTE_STORAGE_URL", "HTTPS://localhost:8443/dav");
        assertEquals("HTTPS://localhost:8443/dav", ZebraUtilitiesOptions.getRemoteStorageUrl());
    }
}
