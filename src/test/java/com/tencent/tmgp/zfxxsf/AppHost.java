package com.tencent.tmgp.zfxxsf;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.tencent.tmgp.zfxxsf.ui.activity.MainActivity;
import com.tencent.tmgp.zfxxsf.ui.x5webview.X5WebView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The host's part: launching MainActivity as Android does and running its main looper. */
public class AppHost {

    /**
     * Builds the launcher intent the system would send and runs create, start and resume; extras
     * may be null.
     */
    public static ActivityController<MainActivity> launch(Intent extras) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.tencent.tmgp.zfxxsf", MainActivity.class.getName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static boolean idleUntil(BooleanSupplier done) {
        // 200 rounds of 50 ms looper time give at most 10 s; the 50 ms real sleep lets background
        // threads answer between rounds.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Interruption counts as not done.
                return false;
            }
        }
        return false;
    }

    /** The system WebView that the X5 view falls back to here. */
    public static WebView webView(MainActivity activity, int webViewId) {
        X5WebView view = activity.findViewById(webViewId);
        return (WebView) view.getView();
    }

    public static String loadedUrl(MainActivity activity, int webViewId) {
        return shadowOf(webView(activity, webViewId)).getLastLoadedUrl();
    }
}
