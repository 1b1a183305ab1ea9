/*
 * Covers QQ and WeChat sign-in: the login request's type, openid, nickname and MD5 sign, and the
 * reload of both views with the new token. It also covers the switch prompt when an openid is
 * bound to another account, and the login record. The WeChat result broadcast must reach the game
 * page as a quoted script argument. A sign-in started from the login dialog must load on the UI
 * thread, which the UiThreadWebView shadow watches.
 */
package com.tencent.tmgp.zfxxsf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.tmgp.zfxxsf.constants.FGLoginType;
import com.tencent.tmgp.zfxxsf.ui.activity.MainActivity;
import com.tencent.tmgp.zfxxsf.utils.LibMD5Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class SignInTest extends AppTestBase {

    @Test
    public void qqAndWeChatSignInReloadWithTheNewToken() throws Exception {
        start();
        String username = storedUser().getUsername();
        // Type 3 pairs with QQAuth and type 2 with WXAuth, each with the openid returned for that
        // platform.
        String[][] cases = {{"3", "openid_qq"}, {"2", "openid_wx"}};
        for (String[] c : cases) {
            String before = gameUrl();
            if (c[0].equals("3")) {
                activity.QQAuth();
            } else {
                activity.WXAuth();
            }
            await(() -> !gameUrl().equals(before));
            JSONObject req = server.lastRequest("/api/appsdk/login");
            assertEquals(c[0], req.getString("type"));
            assertEquals(c[1], req.getString("openid"));
            assertEquals("player_" + c[1], req.getString("nickname"));
            String sign = req.getString("sign");
            // The sign leaves out sign, nickname and headico. The remaining fields are sorted into
            // key=value pairs joined by &, then &key= and the key string are appended before
            // taking MD5. For example, {type:3, openid:x} signs "openid=x&type=3&key=" plus the
            // key.
            req.remove("sign");
            req.remove("nickname");
            req.remove("headico");
            assertEquals(LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(req) + "&key=YOUR_SDK_KEY"), sign);
            assertEquals(c[1], server.lastRequest("/api/app/login").getString("openid"));
            // Sign-in keeps the quick-login username while the URLs move to the new token.
            assertEquals(username, storedUser().getUsername());
            assertEquals("http://203.0.113.10:7035/h5game_2388?code=" + storedUser().getApi_token(), gameUrl());
            assertEquals("http://www.gamesite.example/icons/game/5/" + storedUser().getApi_token(), platformUrl());
            awaitToast("重新加载游戏中...");
        }
    }

    @Test
    public void boundOpenidAsksToSwitchAndSwitchTakesThatAccount() throws Exception {
        // Both openids belong to another account before start, so each sign-in meets the switch
        // prompt.
        server.bind("openid_qq", "owner");
        server.bind("openid_wx", "owner");
        start();
        activity.WXAuth();
        awaitDialog("微信号已被绑定，是否切换账号？");
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("否", prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> !prompt.isShowing());

        activity.QQAuth();
        awaitDialog("QQ号已被绑定，是否切换账号？");
        String before = gameUrl();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !gameUrl().equals(before));
        // Choosing to switch resends login with logbind set to 1, and the stored user becomes the
        // owning account.
        assertEquals("1", server.lastRequest("/api/appsdk/login").getString("logbind"));
        assertEquals("owner", storedUser().getUsername());
        assertTrue(gameUrl().endsWith(storedUser().getApi_token()));
    }

    @Test
    public void loginRecordFollowsSignIn() {
        start();
        assertFalse(activity.isYSDKLogin());
        signInQQ();
        assertTrue(activity.isYSDKLogin());
    }

    @Test
    public void weChatResultBroadcastReachesTheGameSignedAndQuoted() throws Exception {
        start();
        activity.WXAuth();
        await(() -> server.requestCount("/api/app/login") == 1);
        // The apostrophe in the nickname tests quoting inside the javascript: URL.
        JSONObject info = new JSONObject().put("open_id", "openid_wx").put("nick_name", "Tom's").put("picture_large", "");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(MainActivity.LOCAL_ACTION)
                .putExtra("Result", new JSONObject().put("UserInfoResponse json", info.toString()).toString()));
        String prefix = "javascript:SDKAPPUSE.login(";
        await(() -> gameUrl().startsWith(prefix));
        // Cuts the argument out between the call prefix and the callback. Parsing it as a
        // one-element JSON array turns the quoted string literal back into the request JSON.
        String literal = gameUrl().substring(prefix.length(), gameUrl().indexOf(", function(args)"));
        JSONObject req = new JSONObject(new JSONArray("[" + literal + "]").getString(0));
        assertEquals("Tom's", req.getString("nickname"));
        String sign = req.getString("sign");
        req.remove("sign");
        req.remove("nickname");
        req.remove("headico");
        assertEquals(LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(req) + "&key=YOUR_SDK_KEY"), sign);
    }

    /** Notes a load made off the UI thread, which a real WebView refuses. */
    @Implements(android.webkit.WebView.class)
    public static class UiThreadWebView extends ShadowWebView {
        /**
         * Declared volatile because loadUrl may run on a worker thread while the test reads the
         * field on the main thread.
         */
        static volatile String loadedOffUiThread;

        @Implementation
        protected void loadUrl(String url) {
            // Only loads made off the main looper are recorded. The super call keeps the normal
            // shadow behaviour, so getLastLoadedUrl still sees the URL.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                loadedOffUiThread = url;
            }
            super.loadUrl(url);
        }
    }

    @Test
    @Config(shadows = UiThreadWebView.class)
    public void loginDialogSignInReloadsOnTheUiThread() {
        // The static field outlives each test, so it is reset before launching.
        UiThreadWebView.loadedOffUiThread = null;
        start();
        activity.createBindLogin(FGLoginType.LOGIN);
        String before = gameUrl();
        activity.QQAuth();
        await(() -> !gameUrl().equals(before));
        assertEquals("http://203.0.113.10:7035/h5game_2388?code=" + storedUser().getApi_token(), gameUrl());
        assertNull(UiThreadWebView.loadedOffUiThread);
    }
}
