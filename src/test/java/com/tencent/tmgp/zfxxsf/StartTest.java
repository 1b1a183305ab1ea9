/*
 * Checks startup: the permission requests, and the quick-login sign over channel_id, regtime and
 * sdkappid, plus token and username once a user is stored. It checks that both views load with the
 * returned token, the device-info upload, and the boot panel hidden when the page finishes. It
 * also covers a refused and an unreachable server, and checks that the request helpers answer each
 * caller.
 */
package com.tencent.tmgp.zfxxsf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.webkit.WebView;

import com.tencent.tmgp.zfxxsf.utils.LibMD5Utils;
import com.tencent.tmgp.zfxxsf.utils.LibSharedPreferencesUtils;
import com.tencent.tmgp.zfxxsf.utils.QuickLoginUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StartTest extends AppTestBase {

    @Test
    public void quickLoginSignedLoadsBothViewsAndHidesBootPanel() throws Exception {
        start();
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
        JSONObject req = server.lastRequest("/api/app/quickLogin");
        // The sorted fields channel_id, regtime and sdkappid are joined with &, then &key= and the
        // key string are appended and MD5 taken. regtime is read back from the request because it
        // changes between runs.
        assertEquals(LibMD5Utils.getMD5("channel_id=2001&regtime=" + req.getString("regtime") + "&sdkappid=5&key=YOUR_SDK_KEY"),
                req.getString("sign"));
        String token = storedUser().getApi_token();
        assertEquals("http://203.0.113.10:7035/h5game_2388?code=" + token, gameUrl());
        assertEquals("http://www.gamesite.example/icons/game/5/" + token, platformUrl());
        await(() -> server.requestCount("/api/app/uploadDeviceInfo") == 1);

        WebView game = AppHost.webView(activity, R.id.webView1);
        shadowOf(game).getWebViewClient().onPageFinished(game, gameUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.boot_panel).getVisibility());
    }

    @Test
    public void storedUserSendsTokenAndUsername() throws Exception {
        start();
        String username = storedUser().getUsername(), token = storedUser().getApi_token();
        // The second start finds the stored user and sends its token and username, which join the
        // sign in sorted order after sdkappid.
        start();
        JSONObject req = server.lastRequest("/api/app/quickLogin");
        assertEquals(username, req.getString("username"));
        assertEquals(token, req.getString("token"));
        assertEquals(LibMD5Utils.getMD5("channel_id=2001&regtime=" + req.getString("regtime") + "&sdkappid=5&token=" + token
                + "&username=" + username + "&key=YOUR_SDK_KEY"), req.getString("sign"));
        assertEquals(username, storedUser().getUsername());
    }

    @Test
    public void serverUnreachableToastsAndRefusalLoadsNothing() throws Exception {
        start();
        // With a replaced stored token the server refuses the quick login, and the game view then
        // gets no page, only the onResume script call.
        JSONObject stale = new JSONObject(LibSharedPreferencesUtils.getInstance(activity).getInfo("userInfo")).put("api_token", "stale");
        LibSharedPreferencesUtils.getInstance(activity).putInfo("userInfo", stale.toString());
        activity = AppHost.launch(null).get();
        await(() -> ShadowLog.getLogsForTag("GAMEAPP").stream().anyMatch(l -> l.msg.contains("一键登陆获取数据失败")));
        assertEquals("javascript:onResume()", gameUrl());

        // With the server stopped the request fails at the network level, and a toast beginning
        // 网络加载异常 is expected.
        server.stop();
        activity = AppHost.launch(null).get();
        await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("网络加载异常"));
        assertEquals("javascript:onResume()", gameUrl());
    }

    @Test
    public void eachRequestAnswersItsOwnCallerAndTheTokenTimerRestarts() {
        start();
        QuickLoginUtils utils = QuickLoginUtils.newInstance(activity);
        String url = "http://api.gamesite.example/api/app/uploadDeviceInfo";
        List<String> answers = new ArrayList<>();
        // Post and request run at the same time on one helper, and each answer must reach its own
        // listener, whether it succeeds or fails.
        utils.Post(url, "{}", answerTo("post", answers));
        utils.request(url, answerTo("get", answers));
        await(() -> answers.size() == 2);
        assertTrue(answers.containsAll(Arrays.asList("post", "get")));

        // Starting the timer twice, stopping it, starting again and stopping exercises restarting;
        // the test passes if none of these calls throws.
        utils.startTimerTask(url, 60000);
        utils.startTimerTask(url, 60000);
        utils.stopTimerTask();
        utils.startTimerTask(url, 60000);
        utils.stopTimerTask();
    }

    private static QuickLoginUtils.OnCompleteRequestListener answerTo(String caller, List<String> answers) {
        return new QuickLoginUtils.OnCompleteRequestListener() {
            @Override
            public void onSuccess(String response) {
                answers.add(caller);
            }

            @Override
            public void onFailed(String response) {
                answers.add(caller);
            }
        };
    }
}
