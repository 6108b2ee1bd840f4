/*
 * Launches the manifest's launcher activity under Robolectric with native graphics on a 360x640dp
 * xhdpi screen, then saves the decor view as a PNG. The activity class is read from the package
 * manager's launch intent and built with that same intent. The main looper is then advanced in
 * step with real time so that results from background threads get delivered before the screen is
 * drawn.
 */
package com.nornedex.comics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import stub.server.StubServer;

/**
 * Starts the app the way a device does, with the host's part done here: the stand-in for the
 * servers on loopback, then (by Robolectric) the application, TestComicsApplication, and the
 * activity that the manifest names as the launcher; the screen is written to target/screen.png.
 * Not a test (surefire's default run leaves it out by its name); run it with
 * {@code mvn -B test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // Requires the manifest to declare a launcher activity, since the class name is read from
        // this intent's component.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // the app's requests and picture loads run on their own threads; their results land on
        // the main looper, which Robolectric runs, with its clock (fades, delays), only when asked
        for (int i = 0; i < 50; i++) {
            // There are 50 rounds of 100 ms real sleep plus 100 ms of looper time, so about 5 s of
            // each.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        // a device draws a frame after every change; pictures fade in from their first frame on
        View screen = activity.getWindow().getDecorView();
        // The size comes from the layout that setup() performed on the decor view.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The first draw starts the fades. A second of looper time then lets them finish, so the
        // redraw captures the settled screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if the target
        // folder does not exist.
        File png = new File("target/screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("started " + launcher.getName() + ", screen: " + png.getAbsolutePath());
    }
}
