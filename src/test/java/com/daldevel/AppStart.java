/*
 * Starts the app once against the stub server and saves a picture of its first screen. The server
 * loads its data file and is started; its base URL goes into the system property named by
 * AppController.BASE_URL_PROPERTY. The activity named by the manifest's launcher intent is then
 * built, and its decor view is drawn into a bitmap written as a PNG. The property is cleared and
 * the server stopped in finally, so a failure anywhere still shuts both down.
 */
package com.daldevel;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.daldevel.stubserver.ReplacementServer;
import com.norvalia.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): mvn -B -q test -Dtest=AppStart. Starts the replacement web service
 * on 127.0.0.1, points the app at it, starts the activity that the manifest's launcher intent
 * names, and writes a PNG of its screen to target/screenshots/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        ReplacementServer server = new ReplacementServer(new File("stubs/replacement-data.txt"));
        server.start(0);
        // Must be set before the activity is built, so that the app's first requests already go to
        // the stub server.
        System.setProperty(AppController.BASE_URL_PROPERTY, server.getBaseUrl());
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // asSubclass throws ClassCastException if the launcher class is not an Activity.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

            View screen = activity.getWindow().getDecorView();
            // Uses the decor view's laid-out size, which the w360dp-h640dp qualifier fixes. NATIVE
            // graphics mode makes draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The screenshot.dir system property overrides the default output folder.
            File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
            dir.mkdirs();
            File png = new File(dir, launcher.getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // For PNG the quality argument has no effect; the file is lossless either way.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + launcher.getName() + " against " + server.getBaseUrl() + "; screen: " + png);
            assertTrue(png.length() > 0);
        } finally {
            System.clearProperty(AppController.BASE_URL_PROPERTY);
            server.stop();
        }
    }
}
