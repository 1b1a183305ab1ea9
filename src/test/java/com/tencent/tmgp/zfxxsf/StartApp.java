/*
 * Runs the app once under Robolectric with its traffic routed to the game server. It prints the
 * log output to standard out along with the two URLs the views loaded, then stops the server.
 */
package com.tencent.tmgp.zfxxsf;

import com.tencent.tmgp.zfxxsf.ui.activity.MainActivity;

import gamesite.GameApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The start command: runs the app under Robolectric against the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        GameApiServer server = new GameApiServer();
        server.useAsProxy();
        ShadowLog.stream = System.out;
        MainActivity activity = AppHost.launch(null).get();
        // The wait's result is ignored, so a view that never loads prints null instead of failing
        // the run.
        AppHost.idleUntil(() -> AppHost.loadedUrl(activity, R.id.webView1) != null);
        System.out.println("game view: " + AppHost.loadedUrl(activity, R.id.webView1));
        System.out.println("platform view: " + AppHost.loadedUrl(activity, R.id.platform_webView));
        server.stop();
    }
}
