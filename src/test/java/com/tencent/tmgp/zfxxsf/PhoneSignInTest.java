/*
 * Tests the phone login form. It first checks the input rules for phone and code. It then sends a
 * code through the game page's logincode script and answers with the page's loginCode reply.
 * Binding the phone must send type 1, with the phone as openid and the code, to the login API. A
 * phone already bound on the server must produce a switch prompt.
 */
package com.tencent.tmgp.zfxxsf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.tencent.tmgp.zfxxsf.interation.JsInteration;
import com.tencent.tmgp.zfxxsf.ui.dialog.LoginDialog;

import org.json.JSONObject;
import org.junit.Test;

public class PhoneSignInTest extends AppTestBase {

    private Dialog form;

    /**
     * Both fields are set before each click, so every check sees the values given here and not
     * leftovers from the previous step.
     */
    private void fill(String phone, String code, int button) {
        ((EditText) form.findViewById(R.id.phone_no_edit)).setText(phone);
        ((EditText) form.findViewById(R.id.phone_valid_code_edit)).setText(code);
        form.findViewById(button).performClick();
    }

    @Test
    public void formChecksSendsCodeAndBindsThePhone() throws Exception {
        start();
        form = new LoginDialog().buildDialog(activity, true, "登陆");
        form.show();
        fill("12345", "", R.id.send_valid_code_button);
        awaitToast("手机号码格式不正确");
        fill("12345", "1234", R.id.bind_phone_code_button);
        awaitToast("请确认手机号的格式是否正确");
        fill("13800138000", "", R.id.bind_phone_code_button);
        awaitToast("请填写验证码");

        fill("13800138000", "", R.id.send_valid_code_button);
        // Sending a code goes through the page: the app loads a SDKAPPUSE.logincode script into
        // the game view, carrying the phone in its JSON.
        await(() -> gameUrl().startsWith("javascript:SDKAPPUSE.logincode('"));
        assertTrue(gameUrl().contains("\"phone\":\"13800138000\""));
        ((JsInteration) pageInterface(R.id.webView1)).loginCode("{\"errno\":1001,\"message\":\"验证码已发送\"}");
        awaitToast("验证码已发送");

        fill("13800138000", "1234", R.id.bind_phone_code_button);
        // Done once the app login has run and the game view has reloaded with the stored user's
        // token at the end of its URL.
        await(() -> server.requestCount("/api/app/login") == 1 && gameUrl().endsWith(storedUser().getApi_token()));
        JSONObject req = server.lastRequest("/api/appsdk/login");
        assertEquals("1", req.getString("type"));
        assertEquals("13800138000", req.getString("openid"));
        assertEquals("1234", req.getString("code"));
    }

    @Test
    public void boundPhoneAsksToSwitch() {
        server.bind("13800138000", "owner");
        start();
        activity.PhoneLogin("13800138000", "1234");
        awaitDialog("手机号已被绑定，是否切换账号？");
    }
}
