/*
 * X5 WebView with JavaScript switched on, because the game page and its window.android bridges
 * need it.
 */
package com.tencent.tmgp.zfxxsf.ui.x5webview;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

public class X5WebView extends WebView {

	public X5WebView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		// 游戏页面和 window.android 接口都需要 JavaScript
		getSettings().setJavaScriptEnabled(true);
	}

	/**
	 * Simply forwards to onResume.
	 */
	public void resume() {
		onResume();
	}
}
