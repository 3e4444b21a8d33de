/*
 * Starts the app the way the launcher would and provides the screen-navigation helpers the other
 * tests use: launch finds the MAIN/LAUNCHER activity through the package manager, next builds
 * whatever screen the previous one started, and menu clicks a menu item and then calls next. The
 * test itself runs with a PrinterStandIn answering discovery, saves a PNG of the main screen, then
 * opens each button's and menu item's screen in turn. Native graphics mode is enabled so that
 * drawing the window produces real pixels.
 */
package com.zebra.android.zebrautilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zebra.android.zebrautilities.screens.about.AboutActivity;
import com.zebra.android.zebrautilities.screens.assettag.AssetTag;
import com.zebra.android.zebrautilities.screens.chooseprinter.ChoosePrinterScreen;
import com.zebra.android.zebrautilities.screens.files.FilesList;
import com.zebra.android.zebrautilities.screens.options.OptionsScreen;
import com.zebra.android.zebrautilities.screens.photoid.PhotoId;
import com.zebra.android.zebrautilities.screens.printerwebpage.PrinterWebpage;
import com.zebra.android.zebrautilities.screens.webfiles.WebFiles;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import printerstandin.PrinterStandIn;

/**
 * The README's start: the launcher from the manifest, with the printer stand-in
 * listening; what the main screen shows is saved as target/main-screen.png; its buttons and menu
 * items open their screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /** Starts the MAIN/LAUNCHER Activity the manifest declares. */
    public static Activity launch() throws Exception {
        // The Intent is limited to this app's own package, and the first matching activity is
        // taken. setup() then takes it through create, start and resume.
        Context c = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(c.getPackageName());
        ActivityInfo info = c.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo;
        return Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
    }

    /** Checks that from started screen and starts it with that Intent. */
    public static Activity next(Activity from, Class<?> screen) {
        // getNextStartedActivity removes the Intent it returns, so each started screen is checked
        // once. The screen is then built with that same Intent so that its extras reach it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
    }

    public static Activity menu(Activity from, int item, Class<?> screen) {
        shadowOf(from).clickMenuItem(item);
        return next(from, screen);
    }

    /**
     * Both this test and ChoosePrinterTest read the discovery address from a system property, and
     * the property is cleared in finally so later tests do not inherit it.
     */
    @Test
    public void buttonsAndMenuOpenTheirScreens() throws Exception {
        PrinterStandIn printer = new PrinterStandIn("ZPL");
        printer.start(0, 0);
        // The property points discovery at the PrinterStandIn's UDP port on loopback.
        System.setProperty("printer.discovery.address", "127.0.0.1:" + printer.getUdpPort());
        try {
            Activity main = launch();
            View screen = main.getWindow().getDecorView();
            // The bitmap is sized from the decor view's measured size after setup, and the decor
            // view is drawn into it.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/main-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // The PNG is written losslessly, and the quality value 100 is ignored for PNG. A
                // non-empty file shows that something was drawn and saved.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            assertTrue(png.length() > 0);
            // ids and screens are parallel arrays. The first four ids are buttons on the main
            // screen, clicked as views, and the rest are options-menu items, clicked through the
            // shadow.
            int[] ids = {R.id.filesButton, R.id.photoIdButton, R.id.assetTagButton, R.id.webFilesButton,
                    R.id.choose_printer, R.id.webpage, R.id.options, R.id.about};
            Class<?>[] screens = {FilesList.class, PhotoId.class, AssetTag.class, WebFiles.class,
                    ChoosePrinterScreen.class, PrinterWebpage.class, OptionsScreen.class, AboutActivity.class};
            for (int i = 0; i < ids.length; i++) {
                if (i < 4) {
                    main.findViewById(ids[i]).performClick();
                } else {
                    shadowOf(main).clickMenuItem(ids[i]);
                }
                // Each click must start exactly the paired screen, and next also consumes the
                // Intent so the following check sees only its own.
                next(main, screens[i]);
            }
        } finally {
            System.clearProperty("printer.discovery.address");
            printer.stop();
        }
    }
}
