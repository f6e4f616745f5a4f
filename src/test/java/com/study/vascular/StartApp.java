/*
 * Walks the app's screens at a 360x640 dp size with native rendering. start() builds an activity
 * from each launch or started intent, and settle() runs the main looper until that activity asks
 * for another. printTexts() and save() then dump the window's decor view and any new dialog, and
 * the next started intent feeds the following step.
 */
package com.study.vascular;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: plays the phone. It creates App, opens the MAIN/LAUNCHER activity,
 * follows each activity the current one starts, saves a PNG of each screen under target/start/ and
 * prints the texts shown. It taps nothing. Not a test: its name keeps it out of the default run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Set before the first activity is built, so it is in place while every screen starts.
        ShadowBuild.setBrand("HUAWEI");
        Application app = RuntimeEnvironment.getApplication();
        // Null when no launcher activity is declared, and the loop then runs no step at all.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File dir = new File(System.getProperty("user.dir"), "target/start");
        dir.mkdirs();
        // At most 12 screens; the walk also ends as soon as a screen starts no further activity,
        // since the next started intent is then null.
        for (int step = 1; intent != null && step <= 12; step++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // A dialog that is already the latest at this point is not reported for this screen;
            // only one that appears while settling is.
            Dialog shownBefore = ShadowDialog.getLatestDialog();
            settle(app);
            // The zero-padded step keeps the files in order, e.g. step 3 gives "03-" followed by
            // the activity's simple class name.
            String name = String.format("%02d-%s", step, type.getSimpleName());
            System.out.println("== screen " + name);
            View decor = activity.getWindow().getDecorView();
            printTexts(decor);
            save(decor, new File(dir, name + ".png"));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != shownBefore && dialog.isShowing()) {
                System.out.println("== dialog on " + name);
                printTexts(dialog.getWindow().getDecorView());
                save(dialog.getWindow().getDecorView(), new File(dir, name + "-dialog.png"));
            }
            // Consumes the oldest started intent; if a screen started several, the rest are taken
            // on later steps.
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    /** Runs the main looper, with the clock, until a screen is started or about 8 s have passed. */
    private static void settle(Application app) throws InterruptedException {
        // Up to 80 rounds of 100 ms of looper time plus 100 ms of real sleep, so both scheduled
        // main-thread work and background threads move on; peek leaves the intent queued for
        // start() to consume.
        for (int i = 0; i < 80 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("   " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void save(View view, File file) throws Exception {
        // A view that was never laid out has zero size, and createBitmap would throw for it, so
        // such a screen gets no PNG.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("   [" + file + "]");
    }
}
