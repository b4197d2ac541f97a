/*
 * Runs the app's start inside a Robolectric host with native graphics. It builds the splash
 * activity and advances the main looper by the splash's own delayMillis so that its delayed start
 * fires. It then builds the login activity from the intent that the splash started. The login
 * window's decor view is walked once to print its visible texts, then measured, laid out and drawn
 * at a fixed 1080x1920 size into a bitmap that is saved as a PNG. Nothing is asserted: the results
 * are only printed and written to disk.
 */
package com.quanotix.csfapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.quanotix.csfapp.activities.LoginActivity;
import com.quanotix.csfapp.activities.SplashScreenActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric is the host. Opens the launcher activity, lets its delay pass, shows the
 * screen it opens, prints that screen's texts and writes a PNG of it to target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // idleFor runs every main-looper task due within delayMillis of virtual time. The splash
        // must have started an activity by then, or next is null and the following line throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(splash.delayMillis));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash finished: " + splash.isFinishing() + ", opened " + next.getComponent().getClassName());
        // The screen is built from the very intent that the splash sent, not from a new one.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        View root = login.getWindow().getDecorView();
        print(root);
        // Measuring with EXACTLY specs and laying out at the bitmap's size makes the drawn tree
        // fill the 1080x1920 canvas, whatever size the host gave the window.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start/login.png");
        // The folder is resolved against the working directory, and the result of mkdirs is
        // ignored, so an existing folder is fine.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    /**
     * Prints depth first in child order, and a view that is not VISIBLE is skipped together with
     * its whole subtree. A Toolbar prints its title and is not descended into, so its inner title
     * view is not printed a second time. A TextView with empty text prints its hint instead, so
     * empty input fields still show what they ask for. Buttons and EditTexts are TextViews too, so
     * they print under their own class names.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof Toolbar) System.out.println("[Toolbar] " + ((Toolbar) view).getTitle());
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("[" + view.getClass().getSimpleName() + "] " + (text.getText().length() > 0 ? text.getText() : "hint: " + text.getHint()));
        }
        if (view instanceof ViewGroup && !(view instanceof Toolbar)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
