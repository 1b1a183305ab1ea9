/*
 * Stand-in for Tencent YSDK (QQ / WeChat / guest sign-in and Midas payment), which no registry serves.
 * It signs in a local account of the asked platform and reports results on the main thread, as the
 * SDK does. Payments answer unpaid (user cancelled) unless a test's own call to setPayResult says
 * otherwise. Only the members the app calls, plus the test hooks.
 */
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.util.UUID;

/**
 * Unlike YSDK, which hands sign-in to the QQ or WeChat app and payment to the Midas screen, this
 * class makes every result locally and posts it to the main looper: login(platform) signs in at
 * once with the fixed open id "openid_" plus the lowercased platform name, no consent screen
 * appears, and onActivityResult ignores what it is given.
 */
public class YSDKApi {
    /** flag of getLoginRecord when nobody is signed in */
    private static final int FLAG_NOT_LOGGED_IN = 3000;

    private static UserListener userListener;
    private static UserLoginRet current;
    private static WakeupRet pendingWakeup;
    private static final PayRet payResult = new PayRet();
    /** Test hook: the item of the last buyGoods. */
    public static PayItem lastItem;

    static {
        setPayResult(0, 1, 0);
    }

    public static void onCreate(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
    }

    /** A launch by a platform names its account in the extras "platform" and "openid". */
    public static void handleIntent(Intent intent) {
        final String openId = intent == null ? null : intent.getStringExtra("openid");
        if (openId == null) {
            return;
        }
        final WakeupRet ret = new WakeupRet();
        ret.platform = intent.getIntExtra("platform", ePlatform.QQ.val());
        ret.open_id = openId;
        if (current != null && !openId.equals(current.open_id)) {
            ret.flag = WakeupRet.FLAG_DIFF_ACCOUNT;
            pendingWakeup = ret;
        }
        post(new Runnable() {
            @Override
            public void run() {
                userListener.OnWakeupNotify(ret);
            }
        });
    }

    public static void login(ePlatform platform) {
        signIn(platform.val(), "openid_" + platform.name().toLowerCase());
    }

    public static int getLoginRecord(UserLoginRet ret) {
        if (current == null) {
            ret.ret = 1;
            ret.flag = FLAG_NOT_LOGGED_IN;
            ret.platform = ePlatform.None.val();
        } else {
            copy(current, ret);
        }
        return ret.platform;
    }

    public static void queryUserInfo(ePlatform platform) {
        final UserRelationRet ret = new UserRelationRet();
        ret.platform = platform.val();
        if (current != null && current.platform == platform.val()) {
            PersonInfo person = new PersonInfo();
            person.openId = current.open_id;
            person.nickName = current.nick_name;
            person.pictureLarge = "";
            ret.persons.add(person);
        } else {
            ret.ret = 1;
        }
        post(new Runnable() {
            @Override
            public void run() {
                userListener.OnRelationNotify(ret);
            }
        });
    }

    public static void logout() {
        current = null;
    }

    /** true: take the account that launched the app; false: keep the local one. */
    public static boolean switchUser(boolean switchToLaunchUser) {
        WakeupRet wakeup = pendingWakeup;
        pendingWakeup = null;
        if (switchToLaunchUser && wakeup != null) {
            signIn(wakeup.platform, wakeup.open_id);
        }
        return current != null;
    }

    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] appResData,
                                String ysdkExt, PayListener listener) {
        answerPay(listener);
    }

    /**
     * Unlike YSDK's buyGoods, no payment screen opens and every argument but item and listener is
     * ignored; the listener gets a copy of what setPayResult last set, which is ret 0, payState 1,
     * flag 0 until a test changes it.
     */
    public static void buyGoods(boolean isCanChange, String zoneId, PayItem item, String appKey, byte[] appResData,
                                String midasExt, String ysdkExt, PayListener listener) {
        lastItem = item;
        answerPay(listener);
    }

    /** Test hook: what the next payments answer. */
    public static void setPayResult(int ret, int payState, int flag) {
        payResult.ret = ret;
        payResult.payState = payState;
        payResult.flag = flag;
    }

    private static void answerPay(final PayListener listener) {
        final PayRet ret = new PayRet();
        ret.ret = payResult.ret;
        ret.payState = payResult.payState;
        ret.flag = payResult.flag;
        post(new Runnable() {
            @Override
            public void run() {
                listener.OnPayNotify(ret);
            }
        });
    }

    private static void signIn(int platform, String openId) {
        current = new UserLoginRet();
        current.platform = platform;
        current.open_id = openId;
        current.nick_name = "player_" + openId;
        current.access_token = UUID.randomUUID().toString();
        current.pay_token = UUID.randomUUID().toString();
        current.pf = "desktop_m_" + ePlatform.values()[platform].name().toLowerCase() + "-2001-android";
        current.pf_key = UUID.randomUUID().toString();
        final UserLoginRet ret = new UserLoginRet();
        copy(current, ret);
        post(new Runnable() {
            @Override
            public void run() {
                userListener.OnLoginNotify(ret);
            }
        });
    }

    private static void copy(UserLoginRet from, UserLoginRet to) {
        to.ret = from.ret;
        to.flag = from.flag;
        to.msg = from.msg;
        to.platform = from.platform;
        to.open_id = from.open_id;
        to.nick_name = from.nick_name;
        to.access_token = from.access_token;
        to.pay_token = from.pay_token;
        to.pf = from.pf;
        to.pf_key = from.pf_key;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
