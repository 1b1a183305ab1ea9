/*
 * Builds the app's simple dialogs: a vertical, centred layout with an optional spinning progress
 * bar above one line of text, using the loading_dialog style. The dialogs are returned unshown, so
 * callers must call show() themselves.
 */
package com.tencent.tmgp.zfxxsf.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.tmgp.zfxxsf.R;

public class CustomProgressDialog {

	/**
	 * 带进度圈的加载框
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		return createDialog(context, msg, true);
	}

	/**
	 * 只有文字的提示框
	 */
	public static Dialog createLoadingMessage(Context context, String msg) {
		return createDialog(context, msg, false);
	}

	private static Dialog createDialog(Context context, String msg, boolean withProgress) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		if (withProgress) {
			layout.addView(new ProgressBar(context));
		}
		TextView tipTextView = new TextView(context);
		// The standard message id lets callers find this TextView with findViewById and change its
		// text after the dialog is created.
		tipTextView.setId(android.R.id.message);
		tipTextView.setText(msg);
		layout.addView(tipTextView);

		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setContentView(layout);
		return dialog;
	}
}
