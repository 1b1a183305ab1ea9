/*
 * Checks the different-account prompt that appears when the running app is woken with a QQ openid
 * other than the signed-in one. The positive button keeps the local account. The neutral button
 * switches to the woken account, whose openid must then reach the login API.
 */
package com.tencent.tmgp.zfxxsf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DiffAccountTest extends AppTestBase {

    private AlertDialog wakeUp(String openid) {
        // Delivers a new intent to the running activity, as a wake-up from outside would, carrying
        // the platform and openid extras.
        controller.newIntent(new Intent().putExtra("platform", ePlatform.QQ.val()).putExtra("openid", openid));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("异账号提示", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void wakeUpWithAnotherAccountOffersBoth() throws Exception {
        start();
        signInQQ();
        wakeUp("openid_other").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("选择使用本地账号");
        assertTrue(activity.isYSDKLogin());

        // A second wake-up is needed because the first button click dismissed the earlier dialog.
        wakeUp("openid_other").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        awaitToast("选择使用拉起账号");
        await(() -> "openid_other".equals(server.lastRequest("/api/appsdk/login").optString("openid")));
    }
}
