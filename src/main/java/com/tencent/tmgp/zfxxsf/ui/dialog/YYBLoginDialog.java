/*
 * Builds the login dialog offering QQ, WX and, on first login, guest sign-in, with each button
 * calling a method on the hosting activity. buildDialog delegates to _buildDialog, which inflates
 * the layout, sizes it to 80% of the display width, and shows or hides the guest and close
 * controls by login type. The built dialog is stored in the inherited dialog field. Every click
 * handler casts the given Activity to MainActivity, so callers must pass that activity.
 */
package com.tencent.tmgp.zfxxsf.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.tmgp.zfxxsf.R;
import com.tencent.tmgp.zfxxsf.constants.FGLoginType;
import com.tencent.tmgp.zfxxsf.ui.activity.MainActivity;

public class YYBLoginDialog extends LoginDialog {

	public YYBLoginDialog() {	
		
	}
	
	/**
	 * A hidden guest layout is set to GONE, so it takes no space. Its click listener is attached
	 * only when the layout is shown.
	 */
	private void bindGuest(final Activity context, View v,boolean isShow){

		LinearLayout layout = (LinearLayout) v.findViewById(R.id.yyb_guest_layout);
		if (isShow) {
			layout.setVisibility(View.VISIBLE);
			
			ImageView guest_button = (ImageView) v.findViewById(R.id.yyb_guest_image);
			guest_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MainActivity)context).guestLogin();
				}
			});
		} else {
			layout.setVisibility(View.GONE);
		}
	
	}
	
	@SuppressLint("NewApi")
	@Override
	protected Dialog _buildDialog(final Activity context, String title_txt,
			boolean clickable, FGLoginType lt) {
		
		WindowManager mWindowManager = (WindowManager) context.getApplication()
				.getSystemService(Context.WINDOW_SERVICE);
		
		// For example, a 1080-pixel-wide display gives a dialog width of 864 pixels.
		int dialogWidth = (int) (mWindowManager.getDefaultDisplay().getWidth() * 0.8);

		View v = LayoutInflater.from(context).inflate(
				R.layout.yyb_dialog_login_bind, null);
		RelativeLayout yyb_login_bind_layout = (RelativeLayout) v
				.findViewById(R.id.yyb_login_bind_layout);
		
		setLoginMainLayout(yyb_login_bind_layout);
		
		// QQ
		ImageView qq_button = (ImageView) v.findViewById(R.id.yyb_qq_image);
		qq_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) context).QQAuth();
			}
		});
		// WX
		ImageView wx_button = (ImageView) v.findViewById(R.id.yyb_wx_image);
		wx_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) context).WXAuth();
			}
		});
		
		//设置头部文字
		TextView title_tv = (TextView) v.findViewById(R.id.yyb_textView);
		title_tv.setText(title_txt);
		
		TextView title_tv_choice = (TextView) v.findViewById(R.id.yyb_textView_choice);
		
		// 关闭按钮布局
		LinearLayout close_layout = (LinearLayout) v.findViewById(R.id.yyb_close_layout);
		
		ImageView closeBtn = (ImageView) v.findViewById(R.id.yyb_close_button);
		
		// LOGIN makes the close layout INVISIBLE, so it keeps its space but cannot be tapped, and
		// offers guest login. The two other types hide the guest option and show the close button.
		// Any other type leaves both as the layout file defines them.
		switch (lt) {
		case LOGIN: {
			close_layout.setVisibility(View.INVISIBLE);
			bindGuest(context, v, true);
			break;
		}
		case  SWITCH_ACCOUNT: {
			bindGuest(context, v, false);
			close_layout.setVisibility(View.VISIBLE);
			break;
		}
		case LOGINBIND:{
			bindGuest(context, v, false);
			close_layout.setVisibility(View.VISIBLE);
			break;
		}
			
		default:
			break;
		}
		//关闭按钮事件
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Besides closing, the handler tells MainActivity that the login dialog is no
				// longer showing, so its flag stays in step with the screen.
				close();
				((MainActivity)context).setShowLDialog(false);
			}
		});
		
		// Create custom dialog object
		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		// clickable decides whether the back key can dismiss the dialog.
		dialog.setCancelable(clickable);
		dialog.setContentView(yyb_login_bind_layout, new LinearLayout.LayoutParams(
				dialogWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		return dialog;
	}

	public Dialog buildDialog(final Activity context, boolean clickable, String title, FGLoginType lt) {
		
		// The result is kept in the inherited dialog field, which isEmptyDialog tests for null.
		dialog = _buildDialog(context, title, clickable, lt);
		return dialog;
	}
	

	private boolean isEmptyDialog() {
		return dialog == null;
	}
	
}
