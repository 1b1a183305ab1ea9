/*
 * Shows a floating overlay button while a client is bound and forwards its clicks. onBind reads
 * the platform URL and the start position from the binding intent, adds a TextView to the window
 * manager and returns a binder. Through that binder the client reaches the service and registers
 * its click listener. The listener may be registered after the button exists, because the click
 * handler reads the field on every click and does nothing while it is null. onUnbind removes the
 * button again.
 */
package com.tencent.tmgp.zfxxsf.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.tmgp.zfxxsf.R;

/**
 * 悬浮按钮，点击打开平台界面
 */
public class FloatingService extends Service {

	public interface OnClickFloatButtonListener {
		void onClickFloatButton(String url);
	}

	public class MyBinder extends Binder {
		public FloatingService getService() {
			return FloatingService.this;
		}
	}

	private OnClickFloatButtonListener listener;
	private WindowManager windowManager;
	private TextView floatButton;

	public void setOnServiceProgressChangedListener(OnClickFloatButtonListener listener) {
		this.listener = listener;
	}

	@Override
	public IBinder onBind(Intent intent) {
		final String platformUrl = intent.getStringExtra("platform_url");
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		// Gravity LEFT|TOP makes x and y offsets from the top-left corner, so missing
		// startX/startY extras place the button at (0,0).
		params.x = intent.getIntExtra("startX", 0);
		params.y = intent.getIntExtra("startY", 0);

		floatButton = new TextView(this);
		floatButton.setBackgroundResource(R.drawable.float_button);
		floatButton.setGravity(Gravity.CENTER);
		floatButton.setTextColor(Color.WHITE);
		floatButton.setText("平台");
		floatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClickFloatButton(platformUrl);
				}
			}
		});
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		windowManager.addView(floatButton, params);
		return new MyBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// The null check stops a second unbind from removing a view that is already gone.
		if (floatButton != null) {
			windowManager.removeView(floatButton);
			floatButton = null;
		}
		return super.onUnbind(intent);
	}
}
