/*
 * Drives payment from the game page's bridge: createOrder with an order JSON, and doPay with pay
 * parameters. Each run is checked against the unpaid answer set in the base class, or against a
 * pay result set here. The tests check the order saved in shared preferences and the server's
 * getorder, createorder and notify requests. They also check the dialogs and toasts for a
 * cancelled payment, a success, a retry after a failed notify, an expired login and a missing
 * sign-in.
 */
package com.tencent.tmgp.zfxxsf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.widget.TextView;

import com.tencent.tmgp.zfxxsf.interation.JsInteration;
import com.tencent.tmgp.zfxxsf.utils.LibSharedPreferencesUtils;
import com.tencent.ysdk.api.YSDKApi;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PayTest extends AppTestBase {
    /**
     * The page sends money as the string "6.00", and the saved order is expected to hold it as the
     * integer 6.
     */
    private static final String ORDER = "{\"orderid\":\"g1\",\"money\":\"6.00\",\"goodsname\":\"元宝\",\"goodsnum\":\"60\",\"goodsdesc\":\"60元宝\"}";

    /**
     * Carries no money field, and doPay is then expected to give the YSDK item a price of 1.
     */
    private static final String PAY_PARAMS = "{\"order_no\":\"NO1\",\"goodsname\":\"元宝\",\"goodsdesc\":\"60元宝\"}";

    private static final String PAY_PARAMS_WITH_MONEY = "{\"order_no\":\"NO2\",\"money\":6,\"goodsname\":\"元宝\",\"goodsdesc\":\"60元宝\"}";

    private JsInteration page() {
        return (JsInteration) pageInterface(R.id.webView1);
    }

    private String savedOrder() {
        return LibSharedPreferencesUtils.getInstance(activity).getInfo("order");
    }

    @Test
    public void createOrderRechargesAndUnpaidIsCancelled() throws Exception {
        start();
        signInQQ();
        page().createOrder(ORDER);
        awaitToast("用户取消支付");
        JSONObject order = new JSONObject(savedOrder());
        assertEquals(6, order.getInt("money"));
        assertEquals(server.lastRequest("/api/appsdk/getorder").getString("order_no"), order.getString("order_no"));
        assertEquals("4", server.lastRequest("/api/appsdk/createorder").getString("type"));
    }

    @Test
    public void notSignedInAsksToBindThenTheOrderGoesOn() {
        start();
        page().createOrder(ORDER);
        awaitToast("登陆过期请重新登陆");
        Dialog bind = ShadowDialog.getLatestDialog();
        assertEquals("请选择要绑定的账号", ((TextView) bind.findViewById(R.id.yyb_textView)).getText().toString());
        bind.findViewById(R.id.yyb_qq_image).performClick();
        awaitToast("用户取消支付");
        // The order goes on after the QQ bind, which makes two createorder requests in total.
        assertEquals(2, server.requestCount("/api/appsdk/createorder"));
    }

    @Test
    public void paidIsDeliveredAnd611SignsInAgainAndRetries() {
        start();
        signInQQ();
        YSDKApi.setPayResult(0, 0, 0);
        page().createOrder(ORDER);
        awaitDialog("支付成功，正在发放道具，请稍后在游戏中查收！");

        // The server fails the next notify once, and the test expects the re-login message and
        // then a retry.
        server.notifyFailures = 1;
        page().createOrder(ORDER);
        awaitDialog("扣款失败，重新登陆后进行扣款发货！");
        // Three notifies: one for the first paid order, the failed one and the retry.
        await(() -> server.requestCount("/api/appsdk/yybyxbnotify") == 3);
        awaitDialog("支付成功，正在发放道具，请稍后在游戏中查收！");
    }

    @Test
    public void expiredPayFlagSignsOutAndClearsOrderAndUser() {
        start();
        signInQQ();
        // With this pay result the app is expected to sign out and clear both the saved order and
        // the stored user.
        YSDKApi.setPayResult(1, 0, 3100);
        page().createOrder(ORDER);
        awaitToast("登录态过期，请重新登录");
        assertFalse(activity.isYSDKLogin());
        assertNull(savedOrder());
        assertNull(storedUser().getUsername());
    }

    @Test
    public void doPayBuysGoodsOrAsksToBind() {
        start();
        signInQQ();
        page().doPay(PAY_PARAMS);
        awaitToast("用户取消支付");
        assertEquals(1, YSDKApi.lastItem.price);
        page().doPay(PAY_PARAMS_WITH_MONEY);
        assertEquals(6, YSDKApi.lastItem.price);
        YSDKApi.logout();
        page().doPay(PAY_PARAMS);
        awaitToast("登陆过期请重新登陆");
        // The pay parameters are saved exactly as the page passed them.
        assertEquals(PAY_PARAMS, savedOrder());
        assertEquals("请选择要绑定的账号", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.yyb_textView)).getText().toString());
    }
}
