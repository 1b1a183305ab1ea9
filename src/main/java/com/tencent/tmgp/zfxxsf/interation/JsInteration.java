/*
 * JavaScript bridge for the game page. It handles login results, guest login and order and payment
 * requests by passing them to MainActivity. The two login callbacks parse their JSON argument and
 * do their UI work on the UI thread. The other calls are forwarded unchanged on whatever thread
 * the bridge uses.
 */
package com.tencent.tmgp.zfxxsf.interation;

import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.tmgp.zfxxsf.bean.UserInfoBean;
import com.tencent.tmgp.zfxxsf.ui.activity.MainActivity;
import com.tencent.tmgp.zfxxsf.utils.QuickLoginUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏页面的 window.android
 */
public class JsInteration {
	private MainActivity activity;

	public JsInteration(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * SDKAPPUSE.login 的回调
	 */
	@JavascriptInterface
	public void loginSuccess(final String args) {
		// The toast and the restart are UI work, so the whole handler is moved to the UI thread,
		// whichever thread the bridge calls from.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject obj = new JSONObject(args);
					// Only errno 1001 is treated as success. The "data" object is mapped onto
					// UserInfoBean, saved, and then the app restarts so it picks up the stored
					// login.
					if (obj.getInt("errno") == 1001) {
						UserInfoBean bean = new Gson().fromJson(obj.getJSONObject("data").toString(), UserInfoBean.class);
						QuickLoginUtils.newInstance(activity).writeStorage(bean);
						activity.restartApplication(activity, null);
					} else {
						Toast.makeText(activity, obj.getString("message"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * SDKAPPUSE.logincode 的回调
	 */
	@JavascriptInterface
	public void loginCode(final String args) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Toast.makeText(activity, new JSONObject(args).getString("message"), Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@JavascriptInterface
	public void guestLogin() {
		activity.guestLogin();
	}

	@JavascriptInterface
	public void createOrder(String order) {
		activity.createOrder(order);
	}

	@JavascriptInterface
	public void doPay(String params) {
		activity.doPay(params);
	}
}
