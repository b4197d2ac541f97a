/*
 * Shows the splash layout drawn past the screen's limits, with a transparent status bar on API 21
 * and later. After delayMillis it opens LoginActivity and finishes itself.
 */
package com.quanotix.csfapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.quanotix.csfapp.R;

import f.j.c.h_2;

public final class SplashScreenActivity extends AppCompatActivity {
    /**
     * Read once, when the delayed task is posted in onCreate; 3000 ms is three seconds.
     */
    public long delayMillis = 3000L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.splash_screen_activity);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            h_2.a(window, "window");
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        // The no-argument Handler uses the main-thread looper of onCreate; finish() drops the
        // splash so Back does not return to it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                Activity activity = SplashScreenActivity.this;
                activity.startActivity(new Intent(activity, LoginActivity.class));
                activity.finish();
            }
        }, delayMillis);
    }
}
