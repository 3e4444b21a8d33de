/*
 * Reads versionName straight from the main manifest file and checks that the About screen, opened
 * from the launcher's menu, shows it with a "v" in front.
 */
package com.zebra.android.zebrautilities;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.zebra.android.zebrautilities.screens.about.AboutActivity;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** About shows "v" and the manifest's versionName. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void showsManifestVersion() throws Exception {
        // The (?s) flag lets .* span line breaks, so the whole file collapses to the captured
        // value. For example, versionName="2.1" yields "2.1". If no versionName is found, the
        // whole file text is kept and the assertion fails.
        String version = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8")
                .replaceAll("(?s).*versionName=\"([^\"]*)\".*", "$1");
        AboutActivity about = (AboutActivity) StartTest.menu(StartTest.launch(), R.id.about, AboutActivity.class);
        assertEquals("v" + version, ((TextView) about.findViewById(R.id.versionText)).getText().toString());
    }
}
