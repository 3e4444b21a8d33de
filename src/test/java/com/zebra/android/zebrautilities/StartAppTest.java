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

import com.zebra.android.zebrautilities.screens.assettag.AssetTag;
import com.zebra.android.zebrautilities.screens.files.FilesList;
import com.zebra.android.zebrautilities.screens.photoid.PhotoId;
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
 * The start: runs the launcher the manifest declares, with the printer stand-in listening, and
 * saves what the main screen shows as target/main-screen.png; each of its buttons opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void launcherShowsMainScreen() throws Exception {
        PrinterStandIn printer = new PrinterStandIn("ZPL");
        printer.start(0, 0);
        System.setProperty("printer.discovery.address", "127.0.0.1:" + printer.getUdpPort());
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(context.getPackageName());
            ActivityInfo launcher = context.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo;
            intent.setClassName(launcher.packageName, launcher.name);
            Activity activity = Robolectric.buildActivity(Class.forName(launcher.name).asSubclass(Activity.class), intent)
                    .setup().get();

            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/main-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            assertTrue(png.length() > 0);

            int[] buttons = {R.id.filesButton, R.id.photoIdButton, R.id.assetTagButton, R.id.webFilesButton};
            Class<?>[] screens = {FilesList.class, PhotoId.class, AssetTag.class, WebFiles.class};
            for (int i = 0; i < buttons.length; i++) {
                activity.findViewById(buttons[i]).performClick();
                assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            }
        } finally {
            printer.stop();
        }
    }
}
