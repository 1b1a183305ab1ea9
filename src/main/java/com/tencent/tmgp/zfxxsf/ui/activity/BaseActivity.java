/*
 * Base activity that, in onCreate, prepares shared-preferences access and records the screen size
 * in pixels. Subclasses must call super.onCreate before they use preference, displayWidth or
 * displayHeight.
 */
package com.tencent.tmgp.zfxxsf.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.tencent.tmgp.zfxxsf.utils.LibSharedPreferencesUtils;

public class BaseActivity extends Activity {
	protected LibSharedPreferencesUtils preference;
	protected int displayWidth;
	protected int displayHeight;
	/**
	 * Held only in memory; it starts at 0 and is not written to preferences.
	 */
	private int logbind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preference = LibSharedPreferencesUtils.getInstance(this);
		// The width and height are read only once, here, in pixels.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		displayWidth = metrics.widthPixels;
		displayHeight = metrics.heightPixels;
	}

	public int getLogbind() {
		return logbind;
	}

	public void setLogbind(int logbind) {
		this.logbind = logbind;
	}
}
