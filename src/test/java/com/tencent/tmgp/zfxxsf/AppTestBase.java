/*
 * Test base for the app. Before each test it routes the app's traffic to the game server through
 * useAsProxy and resets YSDK; after each test it stops the server. Subclasses call start() first,
 * which launches MainActivity through AppHost and waits for the game view's first real page. The
 * helpers then drive sign-in and poll the main looper until a URL, toast, dialog or server request
 * shows up.
 */
package com.tencent.tmgp.zfxxsf;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.tencent.tmgp.zfxxsf.bean.UserInfoBean;
import com.tencent.tmgp.zfxxsf.ui.activity.MainActivity;
import com.tencent.tmgp.zfxxsf.utils.QuickLoginUtils;
import com.tencent.ysdk.api.YSDKApi;

import gamesite.GameApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Each test gets a fresh game-server stand-in and a signed-out YSDK stand-in that answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected GameApiServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = new GameApiServer();
        server.useAsProxy();
        YSDKApi.logout();
        YSDKApi.setPayResult(0, 1, 0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Launches the app and waits until the quick login has loaded the game view. */
    protected void start() {
        controller = AppHost.launch(null);
        activity = controller.get();
        // URLs beginning with javascript: are script calls into the page rather than page loads.
        // Skipping them keeps, for example, javascript:onResume() from ending the wait early.
        await(() -> gameUrl() != null && !gameUrl().startsWith("javascript:"));
    }

    /** QQ sign-in as the game page starts it, waiting until both views reloaded. */
    protected void signInQQ() {
        String before = gameUrl();
        activity.QQAuth();
        // Comparing with the URL seen before the call keeps an earlier load from counting as the
        // reload.
        await(() -> !gameUrl().equals(before) && !gameUrl().startsWith("javascript:"));
    }

    protected static void await(BooleanSupplier done) {
        // The test fails once AppHost.idleUntil runs out of polls without the condition holding.
        assertTrue(AppHost.idleUntil(done));
    }

    protected void awaitToast(String text) {
        await(() -> ShadowToast.showedToast(text));
    }

    protected String gameUrl() {
        return AppHost.loadedUrl(activity, R.id.webView1);
    }

    protected String platformUrl() {
        return AppHost.loadedUrl(activity, R.id.platform_webView);
    }

    /** The page's window.android, as the app registered it. */
    protected Object pageInterface(int webViewId) {
        return shadowOf(AppHost.webView(activity, webViewId)).getJavascriptInterface("android");
    }

    protected UserInfoBean storedUser() {
        return QuickLoginUtils.newInstance(activity).getUserInfoFromStorage();
    }

    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null instead of throwing when no dialog was shown or the latest one has no
        // standard message view, so awaitDialog keeps polling.
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    protected static void awaitDialog(String text) {
        await(() -> text.equals(dialogText()));
    }
}
