/*
 * Opens the login dialog through createBindLogin in each FGLoginType mode and checks its title,
 * which rows show, and that its buttons close it. It also covers the page's guestLogin bridge call
 * and the close button of the switch-login form.
 */
package com.tencent.tmgp.zfxxsf;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.tencent.tmgp.zfxxsf.constants.FGLoginType;
import com.tencent.tmgp.zfxxsf.interation.JsInteration;
import com.tencent.tmgp.zfxxsf.ui.dialog.LoginDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoginDialogTest extends AppTestBase {

    private Dialog show(FGLoginType type, String title) {
        activity.createBindLogin(type);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.yyb_textView)).getText().toString());
        return dialog;
    }

    @Test
    public void threeModesAndTheirButtons() {
        start();
        Dialog login = show(FGLoginType.LOGIN, "请选择登陆方式");
        assertEquals(View.VISIBLE, login.findViewById(R.id.yyb_guest_layout).getVisibility());
        // In LOGIN mode the close row is INVISIBLE, so it keeps its space, while the guest row is
        // shown.
        assertEquals(View.INVISIBLE, login.findViewById(R.id.yyb_close_layout).getVisibility());
        login.findViewById(R.id.yyb_guest_image).performClick();
        // The count of 2 includes the quick login done by start(); the guest button triggers the
        // second one.
        await(() -> server.requestCount("/api/app/quickLogin") == 2 && !login.isShowing());

        for (FGLoginType type : new FGLoginType[]{FGLoginType.SWITCH_ACCOUNT, FGLoginType.LOGINBIND}) {
            Dialog dialog = show(type, type == FGLoginType.LOGINBIND ? "请选择要绑定的账号" : "登陆切换");
            // The guest row is GONE rather than INVISIBLE in these modes, so it takes no space.
            assertEquals(View.GONE, dialog.findViewById(R.id.yyb_guest_layout).getVisibility());
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.yyb_close_layout).getVisibility());
            dialog.findViewById(R.id.yyb_close_button).performClick();
            await(() -> !dialog.isShowing());
        }
    }

    @Test
    public void gamePageGuestLoginRunsQuickLoginAgain() {
        start();
        ((JsInteration) pageInterface(R.id.webView1)).guestLogin();
        // Again 2: one quick login from start() and one from the guestLogin call.
        await(() -> server.requestCount("/api/app/quickLogin") == 2);
    }

    @Test
    public void switchLoginFormClosesFromItsCloseButton() {
        start();
        Dialog form = new LoginDialog().buildSwitchLoginDialog(activity, true);
        form.show();
        form.findViewById(R.id.close_button).performClick();
        await(() -> !form.isShowing());
    }
}
