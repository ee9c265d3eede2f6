/*
 * The main method runs the nested App test through JUnitCore instead of a build's test runner,
 * prints each failure's stack trace to standard error and exits with 0 on success or 1 otherwise.
 * The test walks from screen to screen: it builds each activity from the intent found after the
 * previous one and stops after five screens or when one starts nothing. It then dumps the last
 * screen.
 */
package com.calrerex.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app: the backend stand-in with the seed data, then the launcher the manifest names, under
 * Robolectric. It follows the screens the launcher opens, prints the last one's visible texts and writes
 * its screenshot to target/start.png.
 */
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(App.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode makes Robolectric draw real pixels, so the screenshot is not blank. The
     * qualifiers fix a 360x640 dp screen at xhdpi, which is 720x1280 pixels.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class App extends AppTest {

        @Test
        public void start() throws Exception {
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity screen = null;
            for (int hop = 0; intent != null && hop < 5; hop++) {
                // The activity class is loaded by the name in the intent's component. setup()
                // takes it through create, start and resume and makes it visible.
                screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                // Cleared so that the inner loop waits for a new intent, and so that the outer
                // loop ends if none arrives.
                intent = null;
                // This polls for up to 3000 ms of wall-clock time. A screen that launches nothing
                // in that window becomes the last screen.
                for (long end = System.currentTimeMillis() + 3000; intent == null && System.currentTimeMillis() < end; ) {
                    waitUntil(() -> true);
                    intent = nextStarted();
                }
            }
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            View decor = screen.getWindow().getDecorView();
            for (String text : visibleTexts(decor)) System.out.println("  " + text);

            // The bitmap takes the decor view's laid-out size.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            // The target folder must already exist, because FileOutputStream does not create
            // directories. Try-with-resources closes the stream even if compress fails.
            try (FileOutputStream out = new FileOutputStream(png)) {
                // The quality argument of 100 is ignored for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        }
    }
}
