/*
 * JavaScript bridge for the platform page. Its single method tells the activity to hide the
 * platform view.
 */
package com.tencent.tmgp.zfxxsf.interation;

import android.webkit.JavascriptInterface;

import com.tencent.tmgp.zfxxsf.ui.activity.MainActivity;

/**
 * 平台页面的 window.android
 */
public class FGJsInteration {
	private MainActivity activity;

	public FGJsInteration(MainActivity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void hidePlatform() {
		activity.hidePlatform();
	}
}
