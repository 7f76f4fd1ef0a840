/*
 * Launches the app as a user would see it. A BackendServer on a free port becomes the app's base
 * URL, and the manifest's launcher activity is built and resumed. The main looper is driven for a
 * fixed time before the decor view is printed as text and drawn into a PNG. The server is stopped
 * in finally whatever happens.
 */
package com.obnono.frankross.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnono.frankross.api.request.AppConfig;
import com.obnono.frankross.backend.BackendServer;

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

/**
 * The README's start command (surefire skips it in the normal run): starts the backend stand-in
 * and the app from the manifest's launcher activity, lets the screen fill from the stand-in,
 * prints the texts it shows and saves it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class StartScreen {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(0);
        // Set before the activity is built, so its first requests already go to this server.
        AppConfig.BASE_URL = "http://localhost:" + server.port();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // asSubclass throws if the launcher class is not an Activity.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // Volley answers (lists, then their images) arrive on the main looper.
            long end = System.currentTimeMillis() + 5000;
            // A fixed five seconds is used rather than a condition, since images may follow the
            // lists; each pass idles and then sleeps 20 ms.
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            View screen = activity.getWindow().getDecorView();
            System.out.println("Screen: " + launcher.getSimpleName());
            printTexts(screen);
            // The decor view is sized by the qualifiers: 360 by 740 dp at xhdpi's factor of two
            // gives a 720 by 1480 pixel bitmap.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            try (OutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /** The texts of the views on screen, depth first. */
    private static void printTexts(View view) {
        // A hidden view, or one with no visible area, is skipped together with all its children,
        // so only what is actually on screen is printed.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
