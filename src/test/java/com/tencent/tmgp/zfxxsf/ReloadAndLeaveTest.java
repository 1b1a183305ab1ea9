/*
 * Checks that a loginSuccess call from the game page restarts MainActivity with isReload, and that
 * the new instance builds both URLs from the stored user without another quick login. It also
 * checks that the back key asks before leaving, and that pause and resume reach the game page as
 * script calls.
 */
package com.tencent.tmgp.zfxxsf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.tencent.tmgp.zfxxsf.interation.JsInteration;

import com.tencent.tmgp.zfxxsf.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ReloadAndLeaveTest extends AppTestBase {

    @Test
    public void gamePageLoginReloadsFromTheStoredUserWithoutRequest() {
        start();
        ((JsInteration) pageInterface(R.id.webView1)).loginSuccess("{\"errno\":1001,\"data\":{\"api_token\":\"t2\",\"username\":\"u2\"}}");
        // The reload is a new activity start rather than an in-place load, so the test waits for
        // the started intent.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent reload = shadowOf(activity).getNextStartedActivity();
        assertTrue(reload.getBooleanExtra("isReload", false));

        // Robolectric records started activities without launching them, so the reloaded instance
        // is built from that intent by hand.
        activity = Robolectric.buildActivity(MainActivity.class, reload).create().get();
        assertEquals("http://203.0.113.10:7035/h5game_2388?code=t2", gameUrl());
        assertEquals("http://www.gamesite.example/icons/game/5/t2", platformUrl());
        // The second device-info upload marks the new instance as started, and a quick-login count
        // still at 1 shows it used the stored user.
        AppHost.idleUntil(() -> server.requestCount("/api/app/uploadDeviceInfo") == 2);
        assertEquals(1, server.requestCount("/api/app/quickLogin"));
    }

    @Test
    public void backKeyAsksToLeaveAndPauseResumeReachTheGame() {
        start();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        awaitDialog("确认退出游戏吗？");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("我意已决", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // The negative button only dismisses the exit dialog here.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> !dialog.isShowing());

        controller.pause();
        assertEquals("javascript:onPause()", gameUrl());
        controller.resume();
        assertEquals("javascript:onResume()", gameUrl());
    }
}
