/*
 * Receives YSDK user and payment callbacks and turns each one into a call on the MainActivity it
 * was built with. On a successful login it saves the credentials needed later for payment, then
 * lets the user in. On a failed login it shows the message and logs the user out. Wakeup, relation
 * and payment results are forwarded to the activity for it to handle.
 */
package com.tencent.tmgp.zfxxsf;

import android.util.Log;

import com.tencent.tmgp.zfxxsf.ui.activity.MainActivity;
import com.tencent.tmgp.zfxxsf.utils.LibSharedPreferencesUtils;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * YSDK 登陆、拉起、用户信息和支付的回调
 */
public class YSDKCallback implements UserListener, BuglyListener, PayListener {
	private MainActivity mainActivity;

	public YSDKCallback(MainActivity activity) {
		mainActivity = activity;
	}

	@Override
	public void OnLoginNotify(UserLoginRet ret) {
		Log.d(MainActivity.LOG_TAG, "OnLoginNotify ret:" + ret.ret + " flag:" + ret.flag);
		// A ret of 0 is the success path. Any other value shows ret.msg and logs out. Both
		// branches then end the waiting state.
		if (ret.ret == 0) {
			// 保存登陆信息，支付时使用
			JSONObject loginObj = new JSONObject();
			// QQ logins and other platforms differ only in the session_id and session_type strings
			// written below.
			boolean isQQ = ret.platform == ePlatform.QQ.val();
			try {
				loginObj.put("open_id", ret.open_id);
				loginObj.put("openkey", ret.access_token);
				loginObj.put("pay_token", ret.pay_token);
				loginObj.put("pf", ret.pf);
				loginObj.put("pfkey", ret.pf_key);
				loginObj.put("zoneid", "1");
				loginObj.put("session_id", isQQ ? "openid" : "hy_gameid");
				loginObj.put("session_type", isQQ ? "kp_actoken" : "wc_actoken");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Stored as JSON text under YYB_USER_INFO, which is the key that payment code reads
			// back.
			LibSharedPreferencesUtils.getInstance(mainActivity).putInfo("YYB_USER_INFO", loginObj.toString());
			mainActivity.letUserLogin();
		} else {
			mainActivity.showToastTips(ret.msg);
			mainActivity.letUserLogout();
		}
		mainActivity.stopWaiting();
	}

	@Override
	public void OnWakeupNotify(WakeupRet ret) {
		Log.d(MainActivity.LOG_TAG, "OnWakeupNotify flag:" + ret.flag);
		// Only the different-account flag gets a response; every other wakeup flag is just logged.
		if (ret.flag == WakeupRet.FLAG_DIFF_ACCOUNT) {
			mainActivity.showDiffLogin();
		}
	}

	@Override
	public void OnRelationNotify(UserRelationRet relationRet) {
		Log.d(MainActivity.LOG_TAG, "OnRelationNotify ret:" + relationRet.ret);
		// Only the first person is passed on. An empty list sends null instead of failing on
		// get(0).
		mainActivity.receiverResult(relationRet.platform, relationRet.persons.isEmpty() ? null : relationRet.persons.get(0));
	}

	@Override
	public void OnPayNotify(PayRet ret) {
		Log.d(MainActivity.LOG_TAG, "OnPayNotify ret:" + ret.ret + " payState:" + ret.payState + " flag:" + ret.flag);
		mainActivity.afterMDSPay(ret);
	}
}
