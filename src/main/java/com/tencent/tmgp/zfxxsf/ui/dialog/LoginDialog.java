/*
 * Builds and runs a phone-number login dialog. It inflates a layout and wires buttons to send a
 * verification code, submit the phone and code, start two third-party auth flows, and close the
 * dialog. Input is checked here, but sending the code and logging in are handed to the host
 * MainActivity, so the Activity passed in must be one. One builder serves both plain login
 * (`dialog`) and account switching (`sl_dialog`). A Handler runs the send button's 60-second
 * countdown and dismisses dialogs, clearing their showing flags.
 */
package com.tencent.tmgp.zfxxsf.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.tmgp.zfxxsf.R;
import com.tencent.tmgp.zfxxsf.constants.FGLoginType;
import com.tencent.tmgp.zfxxsf.ui.activity.MainActivity;
import com.tencent.tmgp.zfxxsf.utils.LibSysUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginDialog {
	/**
	 * Message codes for `handler`: 0 runs one countdown tick, 1 closes the login dialog, and 2
	 * closes the switch-login dialog.
	 */
	private static final int VALID_CODE_COUNT_TIME = 0;
	private static final int CLOSE_DIALOG = 1;
	protected Dialog dialog;
	protected Dialog sl_dialog;
	private static final int SL_CLOSE_DIALOG = 2;
	private FGLoginType lType;
	private Context context;
	private RelativeLayout login_bind_layout;
	private Button sendBtn;
	/**
	 * Seconds left, as shown on the send button; each tick lowers it by one, and it goes back to
	 * 60 once it reaches zero.
	 */
	private int startSecond = 60;
	private EditText valid_code_edit;
	private View layoutView;
	private Dialog mDialog;

	private static String valid_code_url = "http://game.example:7035/userloginsendcode";
	private static String bind_phone_url = "http://game.example:7035/linkphone";

	private static final String LOGIN_DIALOG_TITLE = "登陆";
	private static final String SWITCH_LOGIN_DIALOG_TITLE = "登陆切换";

	public void setLType(FGLoginType type) {
		this.lType = type;
	}

	public FGLoginType getLType() {
		return lType;
	}

	/**
	 * These flags are only set to true through the setters; the handler clears them when it
	 * dismisses the matching dialog.
	 */
	private boolean isLoginShowing = false;
	private boolean isSwitchLoginShowing = false;

	public boolean isLoginShowing() {
		return isLoginShowing;
	}

	public void setLoginShowing(boolean isShowing) {
		this.isLoginShowing = isShowing;
	}

	public boolean isSwitchLoginShowing() {
		return isSwitchLoginShowing;
	}

	public void setSwitchLoginShowing(boolean isShowing) {
		this.isSwitchLoginShowing = isShowing;
	}

	public void doCountDownTime() {
	}

	// Drives the verification-code countdown and closes the login dialog on the UI thread
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Log.i("LoginDialog UI thread", android.os.Process.myTid() + "");
			switch (msg.what) {
			case VALID_CODE_COUNT_TIME: {
				// The tick is posted to the layout's queue, so `login_bind_layout` must already be
				// set by `_buildDialog` or `setLoginMainLayout`.
				login_bind_layout.post(new Runnable() {
					public void run() {
						// Each tick shows the value and then lowers it, with 1000 ms between
						// ticks. Starting from 60, the button shows "60秒" down to "1秒". The next
						// tick sees 0, so it enables the button again and resets the counter.
						if (startSecond > 0) {
							sendBtn.setText(startSecond-- + "秒");
							handler.sendEmptyMessageDelayed(
									VALID_CODE_COUNT_TIME, 1000);
						} else {
							sendBtn.setBackgroundResource(R.drawable.bg_button);
							sendBtn.setText("发送");
							sendBtn.setClickable(true);
							startSecond = 60;
						}
					}
				});
				break;
			}
			case CLOSE_DIALOG: {
				login_bind_layout.post(new Runnable() {
					public void run() {
						dialog.dismiss();
						isLoginShowing = false;
					}
				});
				break;
			}
			// Unlike CLOSE_DIALOG, this case dismisses directly inside the handler rather than
			// posting to the layout.
			case SL_CLOSE_DIALOG: {
				sl_dialog.dismiss();
				isSwitchLoginShowing = false;
				break;
			}

			default:
				break;
			}

		};
	};

	public void addItemView(Context applicationContext, int drawableID) {

		ImageView newButton = new ImageView(applicationContext);
		newButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		ViewGroup.LayoutParams params = newButton.getLayoutParams();
		params.width = 0;
		params.height = 0;
	}

	public Dialog getLoginDialog() {
		return dialog;
	}

	public Dialog getSwitchLoginDialog() {
		return sl_dialog;
	}

	/**
	 * 验证手机号码
	 */
	public boolean isMobileNO(String mobiles) {
		// The whole string must be 11 digits. It starts with 13 plus any digit, 15 plus any digit
		// except 4, or 18 plus 0 or 5 to 9, and 8 more digits follow. For example, "13812345678"
		// passes, while "15412345678" and "18112345678" fail.
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * 获取验证码
	 * 
	 * @param context
	 */

	@SuppressLint("ResourceAsColor")
	private void getValidCode(Context context) {
		// The phone number is read from the current layout. A valid number is passed to
		// MainActivity, and the countdown is not started here; callers use `startCountDownTimer`.
		EditText phone_no_edit = (EditText) login_bind_layout
				.findViewById(R.id.phone_no_edit);
		String phoneNo = phone_no_edit.getText().toString();

		// 前台需要判断是否手机号码
		if (isMobileNO(phoneNo)) {
			((MainActivity) context).sendValidCode(phoneNo);
		} else {
			Toast.makeText(context, "手机号码格式不正确", Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * A true result only means the close message was queued. The dismissal happens later on the
	 * handler's thread and affects only `dialog`, not `sl_dialog`.
	 */
	public boolean close() {
		boolean retValue = false;
		if(dialog != null){  
			handler.sendEmptyMessage(CLOSE_DIALOG);
			retValue = true;
		}else{
			Log.i("LoginDialog", "弹窗不存在或不再主线程无法关闭");
		}
		return retValue;
	}

	/**
	 * 手机帐号绑定
	 */
	private boolean bindPhone(Context context) {

		EditText phone_no_edit = (EditText) login_bind_layout
				.findViewById(R.id.phone_no_edit);
		String phoneNo = phone_no_edit.getText().toString();

		EditText code_edit = (EditText) login_bind_layout
				.findViewById(R.id.phone_valid_code_edit);
		String code = code_edit.getText().toString();

		// Checks run in order: phone format first, then a non-empty code. A true result means the
		// request went to MainActivity, not that login succeeded.
		if (!isMobileNO(phoneNo)) {
			Toast.makeText(context, "请确认手机号的格式是否正确", Toast.LENGTH_LONG)
					.show();
			return false;
		} else if (LibSysUtils.isEmpty(code)) {
			Toast.makeText(context, "请填写验证码", Toast.LENGTH_LONG).show();
			return false;
		} else {
			((MainActivity) context).PhoneLogin(phoneNo, code);
			return true;
		}
	}

	/**
	 * Needs a dialog built first so that `sendBtn` exists. The button is disabled and greyed out,
	 * and the first tick runs right away.
	 */
	public void startCountDownTimer() {
		sendBtn.setClickable(false);
		sendBtn.setBackgroundResource(R.drawable.bg_button_disable);
		handler.sendEmptyMessage(VALID_CODE_COUNT_TIME);
	}

	/**
	 * Replaces the layout that the handler posts to and that the phone and code fields are read
	 * from.
	 */
	protected void setLoginMainLayout(RelativeLayout layout){
		this.login_bind_layout = layout;
	}
	
	@SuppressLint("NewApi")
	protected Dialog _buildDialog(final Activity context, String title_txt,
			boolean clickable, final FGLoginType lt) {
		
		// The dialog width is 80% of the display width; for example, a 1080 px screen gives 864.
		WindowManager mWindowManager = (WindowManager) context.getApplication()
				.getSystemService(Context.WINDOW_SERVICE);
		
		int dialogWidth = (int) (mWindowManager.getDefaultDisplay().getWidth() * 0.8);

		View v = LayoutInflater.from(context).inflate(
				R.layout.dialog_login_bind, null);
		// Each build overwrites `login_bind_layout` and `sendBtn`, so the countdown and field
		// reads always use the views of the most recently built dialog.
		login_bind_layout = (RelativeLayout) v
				.findViewById(R.id.login_bind_layout);

		// 获取验证码
		sendBtn = (Button) v.findViewById(R.id.send_valid_code_button);
		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getValidCode(context);
			}
		});

		// 绑定
		Button bind_phone_button = (Button) v
				.findViewById(R.id.bind_phone_code_button);
		bind_phone_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bindPhone(context);
			}
		});

		// QQ
		ImageView qq_button = (ImageView) v.findViewById(R.id.qq_image);
		qq_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) context).QQAuth();
			}
		});

		// WX
		ImageView wx_button = (ImageView) v.findViewById(R.id.wx_image);
		wx_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) context).WXAuth();
			}
		});

		// 关闭按钮
		ImageView closeBtn = (ImageView) v.findViewById(R.id.close_button);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The close button closes the switch-login dialog for SWITCH_ACCOUNT, and the
				// plain login dialog through `close()` for every other type.
				if (lt == FGLoginType.SWITCH_ACCOUNT) {
					handler.sendEmptyMessage(SL_CLOSE_DIALOG);
				} else {
					close();
				}
			}
		});

		TextView title_tv = (TextView) v.findViewById(R.id.textView);
		// A null title keeps the text already set in the layout.
		if(title_txt != null){
			title_tv.setText(title_txt);
		}
		
		title_tv.setVisibility(View.VISIBLE);
		
		// Create custom dialog object
		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		// Whether the back key can cancel the dialog follows `clickable`.
		dialog.setCancelable(clickable);

		// Width comes from `dialogWidth`, and height fills the parent.
		dialog.setContentView(login_bind_layout, new LinearLayout.LayoutParams(
				dialogWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		return dialog;
	}

	/**
	 * Stores the result in `dialog`, which `close()` and CLOSE_DIALOG act on.
	 */
	public Dialog buildDialog(final Activity context, boolean clickable, String title) {
		dialog = _buildDialog(context, title, clickable, FGLoginType.LOGIN);
		return dialog;
	}

	/**
	 * Stores the result in `sl_dialog`, which the close button dismisses through SL_CLOSE_DIALOG.
	 */
	public Dialog buildSwitchLoginDialog(Activity context, boolean clickable) {
		// 切换登陆
		sl_dialog = _buildDialog(context, SWITCH_LOGIN_DIALOG_TITLE, clickable,
				FGLoginType.SWITCH_ACCOUNT);
		return sl_dialog;
	}
}
