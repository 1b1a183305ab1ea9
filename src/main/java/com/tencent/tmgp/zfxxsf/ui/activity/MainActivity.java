/*
 * Runs the game inside an X5 web view, with a second slide-in web view for the platform page, and
 * ties both to account login and in-app payment. Startup either sends a signed quick-login POST
 * or, on a reload intent, reuses the stored token; that token fills the URL templates of both
 * views. QQ, WX and phone logins go through YSDKApi and end in receiverResult and
 * _doPlatformLogin, which post signed JSON to the game server on worker threads. Payment chains
 * createOrder, getOrder, recharge or doPay, afterMDSPay and doDelivery, handing the order along
 * through the "order" preference. Shared flags such as lt, isExecutePay, isFirstStart, roleType
 * and isNotifyDelivery steer which branch each callback takes.
 */
package com.tencent.tmgp.zfxxsf.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.smtt.utils.TbsLog;
import com.tencent.tmgp.zfxxsf.MediaPlayerUtil;
import com.tencent.tmgp.zfxxsf.R;
import com.tencent.tmgp.zfxxsf.YSDKCallback;
import com.tencent.tmgp.zfxxsf.bean.UserInfoBean;
import com.tencent.tmgp.zfxxsf.bean.YYBUserLoginRet;
import com.tencent.tmgp.zfxxsf.constants.Constants;
import com.tencent.tmgp.zfxxsf.constants.FGLoginType;
import com.tencent.tmgp.zfxxsf.constants.FGOptionType;
import com.tencent.tmgp.zfxxsf.constants.FGRoleType;
import com.tencent.tmgp.zfxxsf.dev.DeviceManagerUtils;
import com.tencent.tmgp.zfxxsf.impl.AuthorizationListener;
import com.tencent.tmgp.zfxxsf.impl.CloseDialogListener;
import com.tencent.tmgp.zfxxsf.impl.DeductYXBListener;
import com.tencent.tmgp.zfxxsf.impl.QueryRechargeListener;
import com.tencent.tmgp.zfxxsf.interation.FGJsInteration;
import com.tencent.tmgp.zfxxsf.interation.JsInteration;
import com.tencent.tmgp.zfxxsf.service.FloatingService;
import com.tencent.tmgp.zfxxsf.ui.dialog.CustomProgressDialog;
import com.tencent.tmgp.zfxxsf.ui.dialog.YYBLoginDialog;
import com.tencent.tmgp.zfxxsf.ui.x5webview.X5WebView;
import com.tencent.tmgp.zfxxsf.utils.AnimationUtils;
import com.tencent.tmgp.zfxxsf.utils.HMAC_SHA1;
import com.tencent.tmgp.zfxxsf.utils.LibDialogUtils;
import com.tencent.tmgp.zfxxsf.utils.LibHttpUtils;
import com.tencent.tmgp.zfxxsf.utils.LibMD5Utils;
import com.tencent.tmgp.zfxxsf.utils.LibSysUtils;
import com.tencent.tmgp.zfxxsf.utils.QuickLoginUtils;
import com.tencent.tmgp.zfxxsf.utils.RomUtils;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the floating service's click callback. onBindService registers this instance with the
 * service once it connects, and from then on onClickFloatButton slides the platform panel in.
 */
public class MainActivity extends BaseActivity implements FloatingService.OnClickFloatButtonListener {
	public static final String LANG_JAVA = "java";
	private static final boolean isFirstShowLoginDialog = false;
	
	/**
	 * Static, so every instance of the activity shares it. stopWaiting dismisses it on the UI
	 * thread when it is set and showing.
	 */
	public static ProgressDialog	mAutoLoginWaitingDlg;

	/**
	 * Created in initParams during onCreate; getLibDialogUtils returns null before that.
	 */
	private LibDialogUtils dialogUtils;
	final static public String	LOG_TAG		= "GAMEAPP";
	final static public String	TAG			= "GAMEAPP";
	/**
	 * Action that the local broadcast receiver registered in initYSDK listens for. The broadcast
	 * must carry a "Result" extra holding JSON.
	 */
	final static public String	LOCAL_ACTION = "com.tencent.ysdkdemo";
	
	/**
	 * Kind of login in progress. setLt and createBindLogin keep isExecutePay in step with it, and
	 * both _doPlatformLogin and receiverResult branch on it.
	 */
	public FGLoginType lt;
	/**
	 * Pending file-chooser callback. onActivityResult answers it once, with the picked Uri or with
	 * null, then clears it so it is not called twice.
	 */
	private ValueCallback<Uri> uploadFile;
	/**
	 * Token substituted into mHomeUrl. It stays "0" until a quick login succeeds and a stored user
	 * can be read back.
	 */
	public String code = "0";
	/**
	 * Kept so onDestroy can unregister mReceiver from the same manager it was registered with.
	 */
	public LocalBroadcastManager lbm;
	BroadcastReceiver mReceiver;
	/**
	 * Main game view. The JsInteration bridge is exposed to its pages as "android".
	 */
	private X5WebView mWebView;
	/**
	 * Template whose {1} placeholder LibSysUtils.FormatString replaces with the API token before
	 * the main web view loads it.
	 */
	private static final String mHomeUrl = "http://203.0.113.10:7035/h5game_2388?code={1}";
	public static String LANG = LANG_JAVA;
	private static final int DEFAULT_DURATION = 2000;
	private String QUICK_LOGIN_URL = "http://api.gamesite.example/api/app/quickLogin";

	/**
	 * Created in onCreate before initQuickLogin, because the quick-login success path calls close
	 * on it.
	 */
	private YYBLoginDialog loginDialog;
	/**
	 * True for LOGIN and LOGINBIND, false for SWITCH_ACCOUNT. After a successful platform login it
	 * decides between two paths: keeping the new token (and going on to pay when binding), or
	 * handing the request to restartBindAccount. afterMDSPay clears it once a payment succeeds.
	 */
	private boolean isExecutePay = false;
	/**
	 * Set in onCreate and cleared by QQAuth, WXAuth and PhoneLogin. While it is true,
	 * receiverResult drops every login result, so only logins the user started reach the server.
	 */
	private boolean isFirstStart = false;
	/**
	 * Splash panel. The main view's first finished page slides it out and sets it to GONE.
	 */
	private RelativeLayout boot_panel;
	/**
	 * Last user action. onPause dismisses msgDialog for a WX login; onStop dismisses it for a QQ
	 * login or a payment.
	 */
	private FGOptionType optionType;
	/**
	 * Set when delivery fails with statusCode 611 and a re-login is started. letUserLogin then
	 * retries delivery instead of taking the normal login path, and clears the flag.
	 */
	public boolean isNotifyDelivery = false;

	private boolean isShowLDialog = false;
	/**
	 * Read by the audio focus listener, which re-requests focus only while this is true; onResume
	 * clears it.
	 */
	private boolean isPause = false;
	/**
	 * Account kind of the current login. It selects the conflict message in _doPlatformLogin, is
	 * sent as the ordinal "type", is stored as the user's roletype, and picks the WX payload in
	 * the broadcast receiver.
	 */
	private FGRoleType roleType = FGRoleType.CUSTOMER;
	/**
	 * Last QQ or WX login the user started. doDelivery uses it to re-authenticate after a 611
	 * failure, falling back to the stored roletype when it is null.
	 */
	public FGRoleType lastRoleType = null;
	/**
	 * Carries the phone number and verification code from PhoneLogin to receiverResult, because
	 * the guest login result arrives only after YSDKApi.login has returned.
	 */
	private class PhoneLoginParams {
		public String phoneNo;
		public String code;
	}
	private PhoneLoginParams phoneLoginParams = new PhoneLoginParams();
	/**
	 * Source of the stored user (username, token, roletype) that the login, order and delivery
	 * requests read. It is assigned in onCreate after initYSDK and initView.
	 */
	private QuickLoginUtils loginUtils;
	/**
	 * Slide-in container for platform_webView; hidePlatform and onClickFloatButton toggle its
	 * visibility.
	 */
	private LinearLayout platform_layout;

	/**
	 * Sent as the "type" field by getOrder and createOrder.
	 */
	private static final int YYB_PAY_VALUE = 4;
	private X5WebView platform_webView;
	public static int platform = ePlatform.None.val();
	/**
	 * Request code shared by the overlay-permission and app-settings screens. For it,
	 * onActivityResult re-checks the overlay permission and calls startService again when it was
	 * granted.
	 */
	public static final int OVERLAY_PERMISSION_REQ_CODE = 1234;
	private ImageView platform_close_image;
	/**
	 * Progress dialog opened by QQAuth and WXAuth. It is dismissed by onPause, onStop or
	 * letUserLogout, depending on optionType.
	 */
	private Dialog msgDialog;
	/**
	 * Set when the floating service connects. onRestart rebinds only when this is non-null, that
	 * is after at least one successful connection.
	 */
	private FloatingService myService;
	/**
	 * Non-null only between onBindService and unBindService. Nulling it on unbind turns the
	 * repeated calls from onStop, onDestroy and the key handlers into no-ops.
	 */
	private ServiceConnection connection;
	private Dialog mDialog;
	protected static final int PLATFORM_SWITCH_ACCOUNT_CODE = 0;
	protected static final int PLATFORM_LOGIN_ACCOUNT_CODE = 1;

	/**
	 * Uploads device information through the DeviceManagerUtils singleton.
	 */
	private void initDevices(){
		DeviceManagerUtils mdUtils = DeviceManagerUtils.getInstance(this);
		mdUtils.uploadDeviceInfo();
	}

	private void initParams(){
		dialogUtils = new LibDialogUtils(this);
	}

	public LibDialogUtils getLibDialogUtils(){
		return dialogUtils;
	}

	public boolean isShowLDialog() {
		return isShowLDialog;
	}

	public void setShowLDialog(boolean showLDialog) {
		isShowLDialog = showLDialog;
	}

	MediaPlayerUtil mediaUtils;
	AudioManager.OnAudioFocusChangeListener audioListener;
	AudioManager audioManager;
	/**
	 * Request code for the runtime permission request in requestReadPhoneState;
	 * onRequestPermissionsResult matches against it.
	 */
	private final int REQUEST_READ_PHONE_STATE = 1235;

	/**
	 * Order matters here. setContentView comes before initView because the views are looked up by
	 * id. initYSDK registers the user listener and the receiver before any login starts.
	 * initBindLoginDialog and loginUtils must exist before initQuickLogin, whose success path
	 * closes the dialog and writes storage.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Asks up front for whichever of the phone-state and storage permissions are not yet
		// granted.
		requestReadPhoneState();

		// YSDK is created before it is handed the launch intent.
		YSDKApi.onCreate(this);
		YSDKApi.handleIntent(getIntent());
		Log.i(LOG_TAG, "-------------onCreate-------------");
		setContentView(R.layout.activity_main);
		initAudioManager();
		initDevices();
		initYSDK();
		initParams();
		initView();// 初始化页面
		startService();
		initBindLoginDialog();
		// From here until the user starts a QQ, WX or phone login, receiverResult ignores every
		// result.
		isFirstStart = true;
		loginUtils = QuickLoginUtils.newInstance(MainActivity.this);
		// restartApplication sets isReload; in that case the stored token is reused and no
		// quick-login request is sent. Example: a stored token t fills {1} in mHomeUrl, and the
		// platform template gets "5" for {1} and t for {2}.
		if(!getIntent().getBooleanExtra("isReload",false)){
			initQuickLogin(); // 一键登陆
		}else{
			UserInfoBean ui = loginUtils.getUserInfoFromStorage();
			mWebView.loadUrl(LibSysUtils.FormatString(mHomeUrl,ui.getApi_token()));
			platform_webView.loadUrl(LibSysUtils.FormatString("http://www.gamesite.example/icons/game/{1}/{2}", "5",ui.getApi_token()));
		}
		mediaUtils = new MediaPlayerUtil(this);
	}

	/**
	 * Only builds the focus listener. Focus is requested by requestAudioFocus, which the listener
	 * itself calls when focus is lost for good while isPause is set.
	 */
	private void initAudioManager(){
		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		audioListener = new AudioManager.OnAudioFocusChangeListener() {
			@Override
			public void onAudioFocusChange(int focusChange) {
				Log.d(LOG_TAG,"onAudioFocusChange: "+focusChange);
				if(isPause && focusChange == AudioManager.AUDIOFOCUS_LOSS){
					requestAudioFocus();
				}
			}
		};
	}

	/**
	 * Builds the signed quick-login request. The sign is the MD5 of the fields in alphabetical
	 * order, joined with "&" and followed by the key. With regtime 123, a new device signs
	 * "channel_id=2001&regtime=123&sdkappid=5&key=…". A stored user also adds token and username
	 * between sdkappid and key.
	 */
	private void initQuickLogin() {
		Log.i(LOG_TAG,"-------------初始化一键登陆成功-------------");
		String quick_url = QUICK_LOGIN_URL;
		// A single millisecond timestamp feeds both the regtime field and the signed string, so
		// the two match.
		long currentTimeMillis = System.currentTimeMillis();
		JSONObject  params_json = new JSONObject();
		try {
			params_json.put("regtime", "" + currentTimeMillis);
			params_json.put("sdkappid", "5");
			params_json.put("channel_id", "2001");

			String sign_str;
			if (loginUtils.isLogin()) {
				// 获取本地
				UserInfoBean userInfoBean = loginUtils.getUserInfoFromStorage();
				// Sets logbind to 0 before the returning-user request is built.
				setLogbind(0);
				Log.i(LOG_TAG,"-------------非首次一键登陆-------------");
				sign_str = LibMD5Utils.getMD5(
						"channel_id=2001"
								+ "&regtime=" + currentTimeMillis
								+ "&sdkappid=5"
								+ "&token=" + userInfoBean.getApi_token()
								+ "&username=" + userInfoBean.getUsername()
								+ "&key=YOUR_SDK_KEY");
				params_json.put("token", userInfoBean.getApi_token());
				params_json.put("username", userInfoBean.getUsername());
				params_json.put("sign", sign_str);
				// A returning user's username goes into the query string as well as the JSON body.
				quick_url += "?username=" + userInfoBean.getUsername();
			} else {
				Log.i(LOG_TAG,"-------------首次一键登陆-------------");
				sign_str = LibMD5Utils.getMD5(
						"channel_id=2001"
								+ "&regtime=" + currentTimeMillis
								+ "&sdkappid=5"
								+ "&key=YOUR_SDK_KEY");
				params_json.put("sign", sign_str);
			}
			quickLogin(quick_url, params_json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when LibSysUtils.isEmpty rejects the string. Otherwise Gson maps the JSON onto
	 * UserInfoBean, ignoring unknown fields and leaving missing ones at their defaults.
	 */
	private UserInfoBean getUserInfoBean(String obj) {
		if(LibSysUtils.isEmpty(obj)){
			return null;
		}
		Gson gson = new Gson();
		Type type = new TypeToken<UserInfoBean>() {}.getType();
		return gson.fromJson(obj, type);
	}

	/**
	 * Sends the quick-login body and reacts to the reply. errno 1001 is the only success; any
	 * other errno is just logged. A transport failure shows a toast that includes the message when
	 * there is one.
	 */
	private void quickLogin(String url, String params_str) {
		Log.i(LOG_TAG,"-------------一键登陆请求开始-------------");
		Log.i(LOG_TAG,"请求参数："+params_str);
		loginUtils.Post(url, params_str,new QuickLoginUtils.OnCompleteRequestListener() {

			@Override
			public void onSuccess(String response_str) {
				try {
					Log.i(LOG_TAG,"-------------一键登陆请求成功-------------");
					JSONObject jsonObject = new JSONObject(response_str);
					if (jsonObject.getInt("errno") == 1001) {
						// Closes any open login dialog before the game page loads.
						loginDialog.close();
						Log.i(LOG_TAG,"-------------一键登陆获取数据成功-------------");
						UserInfoBean bean = getUserInfoBean(jsonObject.getJSONObject("data").toString());
						// Stores the server's user first, then reads the token back from storage,
						// so code keeps "0" if storage yields nothing.
						loginUtils.writeStorage(bean);
						Log.i(LOG_TAG,"-------------界面初始化开始-------------");
						if(loginUtils.getUserInfoFromStorage()!=null){
							code = loginUtils.getUserInfoFromStorage().getApi_token();
						}
						String url_str = LibSysUtils.FormatString(mHomeUrl, code);
						Log.i(LOG_TAG,"-------------webView加载地址:" + url_str+"开始-------------");
						mWebView.loadUrl(url_str);
						// The platform page gets sdkappid "5" and the same token.
						platform_webView.loadUrl(LibSysUtils.FormatString("http://www.gamesite.example/icons/game/{1}/{2}", "5",code));
					} else {
						Log.i(LOG_TAG,"-------------一键登陆获取数据失败:"+response_str+"-------------");
					}
				} catch (JSONException e) {
					Log.i(LOG_TAG,"-------------一键登陆获取数据失败 Exception-------------");
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String str) {
				Log.i(LOG_TAG,"-------------一键登陆请求失败-------------");
				Log.i(LOG_TAG,str);
				if(str==null){
					Toast.makeText(MainActivity.this, "网络加载异常", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(MainActivity.this,"网络加载异常:"+str, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private void initBindLoginDialog() {
		loginDialog = new YYBLoginDialog();
	}

	/**
	 * Receives the outcome of a platform authorization. The local broadcast receiver in initYSDK
	 * calls afterAuthorizationSuccess, which forwards the payload to the page.
	 */
	AuthorizationListener listener = new AuthorizationListener() {

		@Override
		public void doAuthorization() {	}

		@Override
		public void beforeAuthorization(String message) {
			Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
		}
		@Override
		public void afterAuthorizationSuccess(String bean_str) {
			// Posted to the web view so loadUrl runs on the UI thread whichever thread delivers
			// the result.
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					Log.i("客户端登陆",bean_str);
					try {
						// JSONObject.quote turns the payload into an escaped JavaScript string
						// literal, so quotes inside it cannot break the script. The page's
						// callback returns through window.android.loginSuccess.
						mWebView.loadUrl("javascript:SDKAPPUSE.login(" + JSONObject.quote(bean_str) + ", function(args){window.android.loginSuccess(JSON.stringify(args))})");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		@Override
		public void afterAuthorizationError(String error_str) {
			Toast.makeText(MainActivity.this, error_str, Toast.LENGTH_LONG).show();
			Log.i(LOG_TAG,error_str);
		}

		@Override
		public void cancelAuthorization() {	}
	};

	/**
	 * False while the login dialog has never been built.
	 */
	public boolean isShowing(){
		if(loginDialog.getLoginDialog() == null){
			return false;
		}
		return loginDialog.getLoginDialog().isShowing();
	}

	private void initProgressBar(){
		Log.i(LOG_TAG,"-------------加载中进度条初始化开始-------------");
		mDialog = CustomProgressDialog.createLoadingDialog(MainActivity.this, "数据加载中...");
		mDialog.setCancelable(true);
		mDialog.show();
		Log.i(LOG_TAG,"-------------加载中进度条初始化结束-------------");
	}
	/**
	 * 初始化WebView
	 */
	private void initView() {
		// The "android" bridge is attached before any URL loads, so a page can call back from its
		// first script. The platform view is set up last.
		Log.i(LOG_TAG,"-------------webView初始化开始-------------");
		boot_panel = (RelativeLayout) findViewById(R.id.boot_panel);
		mWebView = (X5WebView) findViewById(R.id.webView1);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView webView, String s) {
				// Hides the boot splash on the first finished page only; later loads find it
				// already GONE.
				if(boot_panel.getVisibility()!=View.GONE){
					boot_panel.setAnimation(AnimationUtils.outToLeftAnimation(700));
					boot_panel.setVisibility(View.GONE);
				}
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.addJavascriptInterface(new JsInteration(this), "android");
		// The cookie sync manager has to be created before getInstance is used.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().sync();
		Log.i(LOG_TAG,"-------------webView初始化结束-------------");

		initPlatformWebView();

	}

	/**
	 * Clears isPause, resumes the web view and its timers, then calls the page's onResume
	 * function. Analytics and YSDK receive the lifecycle event too.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(LOG_TAG, "-------------onResume-------------");
		MobclickAgent.onResume(this);
		YSDKApi.onResume(this);
		isPause = false;
		mWebView.resume();
		mWebView.resumeTimers();
		mWebView.loadUrl("javascript:onResume()");
	}

	/**
	 * Requests transient focus on the music stream; the result is only logged.
	 */
	private void requestAudioFocus(){
		int result = audioManager.requestAudioFocus(audioListener,
				// Use the music stream.
				AudioManager.STREAM_MUSIC,
				// Request transient focus.
				AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
			Log.e(LOG_TAG,"audio focus been granted");
		}
	}

	/**
	 * Tells the page to pause and stops the media player. The WX login progress dialog is
	 * dismissed here.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.i(LOG_TAG, "-------------onPause-------------");
		if (optionType == FGOptionType.WX_LOGIN) {
			if (msgDialog != null)
				msgDialog.dismiss();
		}
		
		MobclickAgent.onPause(this);
		YSDKApi.onPause(this);
		mWebView.loadUrl("javascript:onPause()");
		mediaUtils.stopMediaPlayer();
	}

	/**
	 * Unbinds only when a connection is held, then drops it.
	 */
	private void unBindService(ServiceConnection connection){
		if(null != connection){
			unbindService(connection);
			this.connection = null;
		}
	}

	/**
	 * The inner if is the outer if's only statement, so msgDialog is dismissed only for a QQ login
	 * or a payment. The floating service is unbound on every stop, and onRestart binds it again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Log.i(LOG_TAG, "-------------onStop-------------");
		if (optionType == FGOptionType.QQ_LOGIN || optionType == FGOptionType.PAY) 
	       if (msgDialog != null) {
				msgDialog.dismiss();
			} 
		YSDKApi.onStop(this);
		unBindService(connection);
	}

	/**
	 * Unbinds the service if it is still bound, unregisters the receiver registered in initYSDK,
	 * and destroys the main web view after resuming its timers.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(LOG_TAG, "-------------onDestroy-------------");
		unBindService(connection);
		lbm.unregisterReceiver(mReceiver);
		YSDKApi.onDestroy(this);
		mWebView.resumeTimers();
		mWebView.destroy();
	}
	//开启设置安全界面
	public void openSetting() {
		// First tries a vendor-specific permission editor for this package. When no such activity
		// exists, the standard application-details screen opens instead. Both use
		// OVERLAY_PERMISSION_REQ_CODE, so onActivityResult re-checks afterwards.
		try {
			Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
			intent.setClassName("com.miui.securitycenter",
					"com.miui.permcenter.permissions.AppPermissionsEditorActivity");
			intent.putExtra("extra_pkgname", getPackageName());
			startActivityForResult(intent,OVERLAY_PERMISSION_REQ_CODE );
		} catch (ActivityNotFoundException e) {
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts("package", getPackageName(), null);
			intent.setData(uri);
			startActivityForResult(intent,OVERLAY_PERMISSION_REQ_CODE);
		}
	}
	/**
	 * Binds the floating service only when drawing over other apps is allowed, and asks for the
	 * permission otherwise. One manufacturer is checked through isFloatWindowOpAllowed, API 23 and
	 * later through Settings.canDrawOverlays, and API 19 to 22 through checkOps; older versions
	 * bind directly. Example: on API 26 without the permission, requestPermission opens settings,
	 * then onActivityResult calls this method again, which binds.
	 */
	private void startService() {
		if ("Meizu".equals(Build.MANUFACTURER)) {
			if (isFloatWindowOpAllowed(this)) {
				onBindService(getFloatServiceIntent());
			}else{
				openSetting();
			}
		}else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //6.0
			if (!Settings.canDrawOverlays(this)) {
				requestPermission();
			} else {
				onBindService(getFloatServiceIntent());
			}
		} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (checkOps()) {
				onBindService(getFloatServiceIntent());
			}else{
				requestPermission();
			}
		}else{
			onBindService(getFloatServiceIntent());
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		Log.i(LOG_TAG, "-------------onStart-------------");
	}
	/**
	 * On API 19 and later, asks AppOps about operation 24. Below that, tests the 1 << 27 bit of
	 * the application flags.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean isFloatWindowOpAllowed(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return checkOp(context, 24); // AppOpsManager.OP_SYSTEM_ALERT_WINDOW = 24
		} else {
			return (context.getApplicationInfo().flags & 1 << 27) == 1 << 27;
		}
	}
	/**
	 * Calls the hidden AppOpsManager.checkOp(int, int, String) by reflection. It returns true only
	 * when the mode is MODE_ALLOWED, and false below API 19 or when any reflective step throws.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean checkOp(Context context, int op) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			AppOpsManager manager = (AppOpsManager) context.getSystemService(APP_OPS_SERVICE);
			try {
				Class.forName(manager.getClass().getName());
				Method method = manager.getClass().getDeclaredMethod("checkOp", int.class, int.class, String.class);
				// Outside a binder call, Binder.getCallingUid returns this process's own uid.
				int property = (Integer) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
				Log.e("399", " property: " + property);
				return property == AppOpsManager.MODE_ALLOWED;

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.e("399", "Below API 19 cannot invoke!");
		}
		return false;
	}

	/**
	 * Back opens a confirmation dialog and is consumed, so the default handler does not finish the
	 * activity. Confirming destroys the web view, reports the kill to analytics, unbinds and exits
	 * the process. Home tells the page to pause, unbinds, and still falls through to the default
	 * handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			dialogUtils.showTwoButtonDialog("确认退出游戏吗？", "我意已决", "不，在等等",new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(mWebView!=null){
						mWebView.destroy();
					}
					MobclickAgent.onKillProcess(MainActivity.this);
					unBindService(connection);
					System.exit(0);
				}
			}, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogUtils.closeMessageDialog();
				}
			});
			return true;
		}else if(keyCode==KeyEvent.KEYCODE_HOME){
			mWebView.loadUrl("javascript:SDKAPPUSE.onPause()");
			unBindService(connection);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * YSDK receives every result first. Request 0 completes a pending file chooser with the picked
	 * Uri, and a cancel completes it with null so the page is not left waiting. On API 23 and
	 * later, the overlay request code triggers a permission re-check and, on success,
	 * startService.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(LOG_TAG, "-------------onActivityResult-------------");
		TbsLog.d("x5webView",	"onActivityResult, requestCode:" + requestCode+ ",resultCode:" + resultCode);
		YSDKApi.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			Uri result = null;
			switch (requestCode) {
			case 0: {
				if (null != this.uploadFile) {
					// data may be null even on RESULT_OK; the callback then receives null.
					result = data == null || resultCode != RESULT_OK ? null: data.getData();
					this.uploadFile.onReceiveValue(result);
					this.uploadFile = null;
				}
			}
				break;
			default:
				break;
			}
		} else if (resultCode == RESULT_CANCELED) {
			if(this.uploadFile != null){
				this.uploadFile.onReceiveValue(null);
				this.uploadFile = null;
			}
		}
		if(requestCode==OVERLAY_PERMISSION_REQ_CODE&&Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			if(!Settings.canDrawOverlays(this)){
				Toast.makeText(this, "权限授予失败，无法开启悬浮窗", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, "权限授予成功！", Toast.LENGTH_SHORT).show();
				//有悬浮窗权限开启服务绑定 绑定权限
				startService();
			}
		}
	}
	/**
	 * Only logs when the first requested permission was granted; nothing else depends on the
	 * answer.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if ((requestCode == REQUEST_READ_PHONE_STATE) && grantResults.length > 0) {
			if( grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Log.i(LOG_TAG+"授权成功","SUCCESS");
			}
		}

	}

	/**
	 * Starts a QQ login. It shows a progress message, records QQ as both current and last role,
	 * and clears isFirstStart so receiverResult accepts the coming result. optionType is set so
	 * that onStop dismisses the message.
	 */
	public void QQAuth() {
		msgDialog = CustomProgressDialog.createLoadingMessage(MainActivity.this, "拉取QQ授权中");
		msgDialog.show();
		roleType = FGRoleType.QQ;
		this.lastRoleType = roleType;
		isFirstStart = false;
		loginDialog.close();
		this.optionType = FGOptionType.QQ_LOGIN;
		YSDKApi.login(ePlatform.QQ);
	}

	/**
	 * Same sequence as QQAuth, for WX. optionType WX_LOGIN makes onPause dismiss the message.
	 */
	public void WXAuth() {
		msgDialog = CustomProgressDialog.createLoadingMessage(MainActivity.this, "拉取微信授权中");
		msgDialog.show();
		loginDialog.close();
		roleType = FGRoleType.WX;
		this.lastRoleType = roleType;
		isFirstStart = false;
		this.optionType = FGOptionType.WX_LOGIN;
		YSDKApi.login(ePlatform.WX);
	}

	/**
	 * Does nothing without a stored user. Otherwise it signs channel_id, phone, regtime, sdkappid
	 * and username in that order, and hands the JSON to the page's SDKAPPUSE.logincode, whose
	 * callback returns through window.android.loginCode.
	 */
	public void sendValidCode(String phoneNo) {
		long currentTimeMillis = System.currentTimeMillis();
		JSONObject  params_json = new JSONObject();
		try {
			if(loginUtils.getUserInfoFromStorage()!=null){
				params_json.put("regtime", "" + currentTimeMillis);
				params_json.put("sdkappid", "5");
				params_json.put("channel_id", "2001");
				params_json.put("phone", phoneNo);
				String sign_str = LibMD5Utils.getMD5(
						"channel_id=2001"
								+ "&phone=" + phoneNo
								+ "&regtime=" + currentTimeMillis
								+ "&sdkappid=5"
								+ "&username="
								+ loginUtils
										.getUserInfoFromStorage()
										.getUsername() + "&key=YOUR_SDK_KEY");
				params_json.put("username", loginUtils
						.getUserInfoFromStorage().getUsername());
				params_json.put("sign", sign_str);
				// Posted so loadUrl runs on the web view's UI thread.
				mWebView.post(new Runnable() {
					@Override
					public void run() {
						// The JSON is inlined between single quotes in the script, so the page
						// receives it as a string.
						mWebView.loadUrl("javascript:SDKAPPUSE.logincode('" + params_json + "',function(args){window.android.loginCode(JSON.stringify(args))})");
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queries the server order using the current session fields. The session data from
	 * YYB_USER_INFO is nested as a JSON string under "extyyb" before signing, so the sign covers
	 * it. The request runs on a new thread: status 1 is only logged, and status 2 starts the
	 * recharge and saves the order data for later delivery.
	 */
	public void getOrder(String order_no) {
			JSONObject params_obj = new JSONObject();
		try {
			params_obj.put("sdkappid", "5");
			params_obj.put("order_no", order_no);
			params_obj.put("type", YYB_PAY_VALUE);
			YYBUserLoginRet userRet = getYYBUserLoginRet();
			String pay_url = "/v3/r/mpay/pay_m";
			JSONObject yyb_params_obj = new JSONObject();
			yyb_params_obj.put("openid", userRet.getOpen_id());
			yyb_params_obj.put("openkey", userRet.getPay_token());
			yyb_params_obj.put("appid", userRet.getAppid());
			yyb_params_obj.put("pf", userRet.getPf());
			yyb_params_obj.put("pfkey", userRet.getPfkey());
			yyb_params_obj.put("zoneid", userRet.getZoneid());
			yyb_params_obj.put("url", Constants.YYB_URL + pay_url);
			yyb_params_obj.put("appkey", Constants.MIDAS_APPKEY);
			userRet.setOrg_loc(pay_url);
			// org_loc is set just before this line so the cookie string carries the pay path.
			yyb_params_obj.put("cookie_str","session_id=" + userRet.getSession_id() + ";session_type="+ userRet.getSession_type() + ";org_loc="+ userRet.getOrg_loc());
			params_obj.put("extyyb", yyb_params_obj.toString());
			params_obj.put("sign", LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(params_obj)+"&key=YOUR_SDK_KEY"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String str = params_obj.toString();
		Log.i(LOG_TAG,"获取订单参数 str : "+str);
		new Thread( new Runnable() {
			@Override
			public void run() {
				Response response = LibHttpUtils.httpPostResponse("http://api.gamesite.example/api/appsdk/getorder", str);
				if(response!=null && response.code()==200){
					try {
						String   body_str = response.body().string();
						try {
							JSONObject body_obj = new JSONObject(body_str);
							Log.i(LOG_TAG,"获取订单信息 body_str ："+body_str);
							if(body_obj.getInt("errno") == 1001){
								JSONObject data_obj = body_obj.getJSONObject("data");
								if(data_obj.getInt("status") == 1){
									Log.i(LOG_TAG,"获取订单以支付 : ");
								}else if(data_obj.getInt("status") == 2){
									// recharge runs on this worker thread; its fallback path
									// switches to the UI thread itself.
									recharge(data_obj.toString());
									// Saved after the recharge starts; doDelivery later reads
									// order_no from this stored copy.
									saveOrderInfo(data_obj.toString());
								}
							}else{
								Log.i(LOG_TAG,"获取订单信息失败 body_obj : "+body_str);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Log.i(LOG_TAG,"获取订单信息失败 jsonexception : "+e.getMessage());
						}
					} catch (IOException e) {
						e.printStackTrace();
						Log.i(LOG_TAG,"获取订单信息失败 ioexception : "+e.getMessage());
					}
				}else{
					Log.i(LOG_TAG,"网络异常");
				}
			}
		}).start();
	}

	private void afterRechargeQueryBalance(){
		//查询余额获取本次充值的额度，然后异步请求后台进行扣款发货
		_queryBalance( new QueryRechargeListener() {
			@Override
			public void onQuery(String ret) {
				//充值完成获取余额信息
				if(ret!=null){
					try {
						int currentBalance = new JSONObject(ret).getInt("balance");
						//获取充值前的金额
						String before_info_str = preference.getInfo("YYB_USER_BALANCE_INFO");
						int beforeBalance = new JSONObject(before_info_str).getInt("balance");
						String order_str = preference.getInfo("order");
						JSONObject order_obj = new JSONObject(order_str);
						final int rechargeValue = order_obj.getInt("money");
						//如果充值后的金币至少比前面的金币大充值的额度则进行扣款发货
						if(currentBalance - beforeBalance >= rechargeValue){
							final String order_no = order_obj.getString("order_no");
							deductYYByxb(rechargeValue, order_no,new DeductYXBListener(){
								@Override
								public void onDeduct(String ret) {
									Log.i(LOG_TAG,"deduct YYB yxb ret:"+ret);
									if(ret!=null&&!"".equals(ret)){
										try {
											JSONObject ret_obj = new JSONObject(ret);
											if(ret_obj.getInt("ret")==0){
												//扣款成功之后添加各种参数到body中进行请求
												JSONObject params_obj = new JSONObject();
												params_obj.put("sdkappid", "5");
												params_obj.put("transaction_no",order_no);
												params_obj.put("order_no", order_no);
												params_obj.put("money",""+rechargeValue);
												String sign = LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(params_obj)+"&key=YOUR_SDK_KEY");
												params_obj.put("sign", sign);
												LibHttpUtils.httpPostResponse("http://api.gamesite.example/api/appsdk/aznotify",params_obj.toString(),new LibHttpUtils.OnRequestListener() {
													@Override
													public void doRequest() {

													}

													@Override
													public void beforeRequest(Object params) {

													}

													@Override
													public void afterRequestSuccess(Response response) {
														if(response!=null && response.code()==200){
															try {
																String body_str = response.body().string();
																JSONObject body_obj = new JSONObject(body_str);
																if(body_obj.getInt("errno")==1001){
																	dialogUtils.showRunMThreadDialog(MainActivity.this,"支付成功，道具已发放，请查收",DEFAULT_DURATION);
																}else{
																	dialogUtils.showRunMThreadDialog(MainActivity.this,body_obj.getString("message"),DEFAULT_DURATION);
																	Log.i(LOG_TAG,"道具发放失败，body_str : "+body_str);
																}
															} catch (IOException e) {
																e.printStackTrace();
															} catch (JSONException e) {
																e.printStackTrace();
															}
														}else{
															dialogUtils.showRunMThreadDialog(MainActivity.this,"网络异常，道具发放失败，请联系客服",DEFAULT_DURATION);
														}
													}
													@Override
													public void afterRequestFailed(Response response) {

													}
												});
											}else{
												dialogUtils.showRunMThreadDialog(MainActivity.this,ret,DEFAULT_DURATION);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}else{
										dialogUtils.showRunMThreadDialog(MainActivity.this,"扣款失败请联系客服",DEFAULT_DURATION);
									}
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Returns an empty bean when nothing is stored, so callers read null fields instead of failing
	 * on a null object.
	 */
	private YYBUserLoginRet getYYBUserLoginRet(){
		Gson gson = new Gson();
		Type type = new TypeToken<YYBUserLoginRet>() {}.getType();
		String userInfo_str = preference.getInfo("YYB_USER_INFO");
		return userInfo_str == null ? new YYBUserLoginRet() : gson.fromJson(userInfo_str, type);
	}
	private void deductYYByxb(final int deductValue,final String billno,final DeductYXBListener listener){
		Gson gson = new Gson();
		Type type = new TypeToken<YYBUserLoginRet>() {}.getType();
		String userInfo_str = preference.getInfo("YYB_USER_INFO");
		final YYBUserLoginRet ret = gson.fromJson(userInfo_str, type);
		long ts = System.currentTimeMillis() / 1000;
		String sig_str = "amt="+deductValue+"&appid="+ret.getAppid()+"&billno="+billno+"&format=json&openid="+ret.getOpen_id()+"&openkey="+ret.getOpenkey()+"&pf="+ret.getPf()+"&pfkey="+ret.getPfkey()+"&ts="+ts+"&zoneid=1";
		String sig = HMAC_SHA1.genHMAC("GET&%2Fv3%2Fr%2Fmpay%2Fpay_m&" + URLEncoder.encode(sig_str), Constants.MIDAS_APPKEY + "&");
		String  url = "https://ysdktest.qq.com/v3/r/mpay/pay_m?format=json&openid="+ret.getOpen_id()+"&openkey="+ret.getPay_token()
				+"&appid="+ret.getAppid()+"&ts="+ts+"&sig="+ URLEncoder.encode(sig)
				+"&pf="+ret.getPf()+"&pfkey="+ret.getPfkey()+"&zoneid="+ret.getZoneid()+"&amt="+deductValue+"&billno="+billno;
		ret.setOrg_loc("/v3/r/mpay/pay_m");
		final String  cookie_str = "session_id="+ret.getSession_id()+";session_type="+ret.getSession_type()+";org_loc="+ret.getOrg_loc();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Response response = LibHttpUtils.httpGetResponse(url,cookie_str);
				if(response!=null && response.code()==200){
					try {
						String body_str = response.body().string();
						if(body_str!=null){
							// 扣款结果（含失败）交给 listener 处理
							listener.onDeduct(body_str);
						}
					} catch (IOException e) {
						e.printStackTrace();
						listener.onDeduct(null);
					}
				}else{
					listener.onDeduct(null);
				}
			}
		}).start();
	}
	/**
	 * Stores the balance reply under YYB_USER_BALANCE_INFO; nothing is stored when the query
	 * produces no result.
	 */
	private void queryBalance(){
		_queryBalance(new QueryRechargeListener() {
			@Override
			public void onQuery(String ret) {
				if(ret!=null){
					preference.putInfo("YYB_USER_BALANCE_INFO",ret);
				}
			}
		});
	}
	/**
	 * Queries the YSDK balance. The base string is "GET&", the encoded path, "&", then the
	 * URL-encoded, alphabetically ordered parameters; HMAC_SHA1.genHMAC signs it with the app key
	 * plus "&". Example: "appid=A&format=json&…" becomes
	 * "GET&%2Fv3%2Fr%2Fmpay%2Fget_balance_m&appid%3DA%26format%3Djson…". The listener runs on the
	 * worker thread, and only for HTTP 200 with ret 0; every other outcome gives no callback.
	 */
	private void _queryBalance(final QueryRechargeListener listener){
		Gson gson = new Gson();
		Type type = new TypeToken<YYBUserLoginRet>() {}.getType();
		String userInfo_str = preference.getInfo("YYB_USER_INFO");
		final YYBUserLoginRet ret = gson.fromJson(userInfo_str, type);
		// ts is in seconds, not milliseconds.
		long ts = System.currentTimeMillis() / 1000;
		String sig_str = "appid="+ret.getAppid()+"&format=json&openid="+ret.getOpen_id()+"&openkey="+ret.getOpenkey()+"&pf="+ret.getPf()+"&pfkey="+ret.getPfkey()+"&ts="+ts+"&zoneid=1";
		String sig = HMAC_SHA1.genHMAC("GET&%2Fv3%2Fr%2Fmpay%2Fget_balance_m&" + URLEncoder.encode(sig_str), Constants.MIDAS_APPKEY + "&");
		String  url = Constants.YYB_URL + "/v3/r/mpay/get_balance_m?format=json&openid="+ret.getOpen_id()+"&openkey="+ret.getPay_token()
				+"&appid="+ret.getAppid()+"&ts="+ts+"&sig="+ URLEncoder.encode(sig)
				+"&pf="+ret.getPf()+"&pfkey="+ret.getPfkey()+"&zoneid="+ret.getZoneid();
		// org_loc must be set before the cookie string is built, because the cookie embeds it.
		ret.setOrg_loc("/v3/r/mpay/get_balance_m");
		final String  cookie_str = "session_id="+ret.getSession_id()+";session_type="+ret.getSession_type()+";org_loc="+ret.getOrg_loc();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Response response = LibHttpUtils.httpGetResponse(url,cookie_str);
				if(response!=null){
					if(response.code()==200){
						try {
							String body_str = response.body().string();
							if(body_str!=null){
								try {
									JSONObject json_obj = new JSONObject(body_str);
									if(json_obj.getInt("ret")==0){
										listener.onQuery(body_str);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}
	/**
	 * 游戏内调用游客登陆接口
	 */
	public void guestLogin() {
		// Repeats the quick-login flow, which reuses the stored account when there is one.
		initQuickLogin();
	}

	/**
	 * Starts a phone login through a YSDK guest login. The phone number and code are kept for
	 * receiverResult, which switches roleType to PHONE for a Guest result and sends them as openid
	 * and code.
	 */
	public void PhoneLogin(String phoneNo, String code){
		roleType = FGRoleType.CUSTOMER;
		this.phoneLoginParams.phoneNo = phoneNo;
		this.phoneLoginParams.code = code;
		isFirstStart = false;
		YSDKApi.login(ePlatform.Guest);
	}


	/**
	 * Posts the signed platform-login JSON on a new thread. On errno 1001 with isExecutePay set,
	 * it stores the new token; a LOGINBIND login then recreates the saved order, and any other
	 * login reloads both pages. Without isExecutePay it closes the dialog and posts the same body
	 * to the app login endpoint through restartBindAccount. statusCode 109 offers to switch
	 * accounts; other failures show the server message.
	 */
	private void _doPlatformLogin(final String jsonObj_str) {
		Log.i(LOG_TAG,"平台登陆前参数 str:"+jsonObj_str);
		new Thread( new Runnable() {
			@Override
			public void run() {
				Response response = LibHttpUtils.httpPostResponse("http://api.gamesite.example/api/appsdk/login", jsonObj_str);
				if(response!=null){
					if(response.code()==200){
						String   body_str = null;
						try {
							body_str = response.body().string();
						} catch (IOException e) {
							Log.i(LOG_TAG,"平台登陆失败 ");
							e.printStackTrace();
						}
						Log.i(LOG_TAG,"平台登陆："+body_str);
						if(body_str!=null){
							try {
								JSONObject body_obj = new JSONObject(body_str);
								if(body_obj.getInt("errno")==1001){
									if(isExecutePay){
										JSONObject dataObj = body_obj.getJSONObject("data");
										UserInfoBean ui = loginUtils.getUserInfoFromStorage();
										// With no stored user, the whole reply data becomes the
										// user; otherwise only the token is replaced.
										if(ui==null){
											ui = getUserInfoBean(dataObj.toString());
										}else{
											ui.setApi_token(dataObj.getString("api_token"));
										}
										loginUtils.writeStorage(ui);
										if(lt==FGLoginType.LOGINBIND){
											dialogUtils.showRunMThreadLoadingMessageDialog(MainActivity.this,"拉取支付界面中...");
											// Continues the payment that asked for the binding,
											// using the order saved by createLDialog.
											createOrder(preference.getInfo("order"));
										}else{
											final String token = ui.getApi_token();
											// loadUrl must run on the UI thread, not on this
											// worker thread.
											MainActivity.this.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													mWebView.loadUrl(LibSysUtils.FormatString(mHomeUrl,token));
													platform_webView.loadUrl(LibSysUtils.FormatString("http://www.gamesite.example/icons/game/{1}/{2}", "5",token));
												}
											});
										}
									}else{
										MainActivity.this.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												loginDialog.close();
												restartBindAccount(MainActivity.this,"http://api.gamesite.example/api/app/login",jsonObj_str,true);
											}
										});
									}
								}else{
									if(body_obj.getInt("statusCode") == 109) {
											String message = "";
											int pl_value = 0;
											// Picks the prompt and platform for the role that hit
											// the conflict. For other roles the message stays
											// empty and the platform value stays 0.
											switch (roleType) {
												case PHONE:
													message = "手机号已被绑定，是否切换账号？";
													pl_value = ePlatform.Guest.val();
													break;
												case WX:
													message = "微信号已被绑定，是否切换账号？";
													pl_value = ePlatform.WX.val();
													break;
												case QQ:
													message = "QQ号已被绑定，是否切换账号？";
													pl_value = ePlatform.QQ.val();
													break;
												default:
													break;
											}
											final int platform_val = pl_value;
											dialogUtils.showTwoButtonDialog(message, "切换", "否", new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													try {
														// Rebuilds the PersonInfo from the rejected request.
														// setLt(SWITCH_ACCOUNT) then clears isExecutePay
														// before receiverResult runs, so the retry carries
														// logbind and token, and its success goes through
														// restartBindAccount.
														JSONObject obj = new JSONObject(jsonObj_str);
														obj.put("logbind", 1);
														PersonInfo pi = new PersonInfo();
														pi.openId = obj.getString("openid");
														pi.nickName = obj.getString("nickname");
														pi.pictureLarge = obj.getString("headico");
														setLt(FGLoginType.SWITCH_ACCOUNT);
														receiverResult(platform_val, pi);
														dialogUtils.closeMessageDialog();
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}
											}, new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													dialogUtils.closeMessageDialog();
												}
											});
										} else {
											dialogUtils.showRunMThreadDialog(MainActivity.this, body_obj.getString("message"), DEFAULT_DURATION);
										}
									Log.i(LOG_TAG,"平台登陆失败 message:"+body_obj.getString("message"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Log.i(LOG_TAG,"平台登陆失败 ");
							}
						}else{
							dialogUtils.showRunMThreadDialog(MainActivity.this,"登陆异常，请检查网络并稍后继续尝试登陆",DEFAULT_DURATION);
							Log.i(LOG_TAG,"平台登陆失败 ");
						}
					}else{
						try {
							Log.i(LOG_TAG,"平台登陆失败 网络异常 body : "+response.body().string());
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Builds the signed create-order request from the saved order JSON. The sign covers only
	 * orderid, money, uid and sdkappid, the fields present when it is computed; type and the three
	 * goods fields are added afterwards. On errno 1001 the returned order_no is passed straight to
	 * getOrder on the same worker thread.
	 */
	public void createOrder(final String order_str) {
		Log.i(LOG_TAG,"function createOrder params : "+order_str);
		Log.i(LOG_TAG,"username : "+loginUtils.getUserInfoFromStorage().getUsername());
		final JSONObject obj = new JSONObject();
		try {
				JSONObject order_obj = new JSONObject(order_str);
				obj.put("orderid",order_obj.getString("orderid"));
				// money arrives as a string and is sent as an int after LibSysUtils.stringToInt.
				obj.put("money",LibSysUtils.stringToInt(order_obj.getString("money")));
				obj.put("uid", loginUtils.getUserInfoFromStorage().getUsername());
				obj.put("sdkappid",  "5");
				obj.put("sign",LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(obj)+"&key=YOUR_SDK_KEY"));
				obj.put("type", YYB_PAY_VALUE);
				obj.put("goodsname",order_obj.getString("goodsname"));
				obj.put("goodsnum",order_obj.getString("goodsnum"));
				obj.put("goodsdesc",order_obj.getString("goodsdesc"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// When parsing failed before the first put, the object is empty and nothing is sent.
		if(obj.length()>0){
			final String obj_str = obj.toString();
			new Thread( new Runnable() {
				@Override
				public void run() {
					Response response = LibHttpUtils.httpPostResponse("http://api.gamesite.example/api/appsdk/createorder", obj_str);
					if(response!=null && response.code()==200){
						try {
							String   str_body = response.body().string();
							Log.i(LOG_TAG,"create order "+str_body);
							try {
								JSONObject obj = new JSONObject(str_body);
								if(obj.getInt("errno")==1001){
									JSONObject dataObj = new JSONObject(obj.getString("data"));
									Log.i("create order success", dataObj.toString());
										getOrder(dataObj.getString("order_no"));
								}else{
									Log.i(LOG_TAG,"创建订单失败请稍后再试");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Log.i(LOG_TAG,"创建订单失败请稍后再试");
							}
						} catch (IOException e) {
							e.printStackTrace();
							Log.i(LOG_TAG,"创建订单失败请稍后再试");
						}
					}else{
						Log.i(LOG_TAG,"创建订单失败请稍后再试");
					}
				}
			}).start();
		}else{
			Log.i(LOG_TAG,"创建订单失败请稍后再试");
		}
	}

	/**
	 * The "order" preference is the hand-off point of the payment flow; _doPlatformLogin and
	 * doDelivery read it back.
	 */
	public void saveOrderInfo(String params){
		preference.putInfo("order", params);
	}

	/**
	 * isExecutePay is false only for SWITCH_ACCOUNT.
	 */
	public void setLt(FGLoginType lt) {
		this.lt = lt;
		if(this.lt==FGLoginType.SWITCH_ACCOUNT){
			isExecutePay = false;
		}else{
			isExecutePay = true;
		}
	}

	/**
	 * The order is saved before the dialog opens, so a successful bind can find it.
	 */
	public void createLDialog(final String params,FGLoginType lt){
		saveOrderInfo(params);
		createBindLogin(lt);
	}
	/**
	 * Shows the login dialog for the given kind and sets isExecutePay the same way setLt does.
	 * Other FGLoginType values only update lt.
	 */
	public void createBindLogin(FGLoginType lt){
		this.lt = lt;
		switch (lt) {
		case LOGIN:
			loginDialog.buildDialog(MainActivity.this,false,"请选择登陆方式",lt).show();
			isExecutePay = true;
			break;
		case SWITCH_ACCOUNT:
			loginDialog.buildDialog(MainActivity.this,true,"登陆切换",lt).show();
			isExecutePay = false;
			break;
		case LOGINBIND:
			loginDialog.buildDialog(MainActivity.this,true,"请选择要绑定的账号",lt).show();
			isExecutePay = true;
			break;
		}
	}

	/**
	 * Rebinds the floating service that onStop unbound, but only if it had connected before.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(LOG_TAG, "-------------onReStart-------------");

		YSDKApi.onRestart(this);
		if(myService != null && connection == null){
			onBindService(getFloatServiceIntent());
		}
	}

	/**
	 * YSDK must see intents delivered to the running activity, not only the launch intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		YSDKApi.handleIntent(intent);
	}
	/**
	 * Delegates to the login dialog's own countdown.
	 */
	public void startCountDownTimer() {
		this.loginDialog.startCountDownTimer();
	}
	/**
	 * Creates a fresh connection each time, replacing the field, and binds with BIND_AUTO_CREATE
	 * so the service starts if needed. On connect, the activity becomes the service's click
	 * listener; a disconnect leaves myService unchanged.
	 */
	public void onBindService(Intent intent){
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				myService = ((FloatingService.MyBinder)service).getService();
				myService.setOnServiceProgressChangedListener(MainActivity.this);
			}
			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}
	@Override
	@Nullable
	public CharSequence onCreateDescription() {
		return super.onCreateDescription();
	}

	/**
	 * Posted through platform_webView so it runs on the UI thread. INVISIBLE keeps the panel's
	 * layout space.
	 */
	public void hidePlatform(){
		platform_webView.post(new Runnable() {
			@Override
			public void run() {
				platform_layout.setAnimation(AnimationUtils.outToLeftAnimation(500));
				platform_layout.setVisibility(View.INVISIBLE);

			}
		});
	}
	@Override
	public void onClickFloatButton(String url) {
		platform_webView.post(new Runnable() {
			@Override
			public void run() {
				loginDialog.close();
				platform_layout.setAnimation(AnimationUtils.inFromLeftAnimation(1300));
				platform_layout.setVisibility(View.VISIBLE);
			}
		});
	}
	/**
	 * Wires the close button to hidePlatform and gives the platform view logging clients.
	 * shouldOverrideUrlLoading returns false, so links load inside this view. Its "android" bridge
	 * is FGJsInteration, separate from the main view's JsInteration.
	 */
	private void initPlatformWebView() {
		platform_layout = (LinearLayout)findViewById(R.id.platform_layout);
		platform_close_image = (ImageView)findViewById(R.id.platfort_close_btn_image);
		platform_close_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 hidePlatform();
			}
		});
		platform_webView = (X5WebView)findViewById(R.id.platform_webView);
		platform_webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
				Log.i(LOG_TAG, "-------------onPageStarted:" + s+"完成-------------");
			}
			@Override
			public void onPageFinished(WebView webView, String s) {
				Log.i(LOG_TAG, "-------------webView加载地址:" + s+"完成-------------");
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView arg0, String url) {
				Log.i(LOG_TAG, "-------------shouldOverrideUrlLoading:" + url+"完成-------------");		
				return false;
			}
		});
		platform_webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsConfirm(WebView arg0, String arg1, String arg2,
					JsResult arg3) {
				return super.onJsConfirm(arg0, arg1, arg2, arg3);
			}
			@Override
			public boolean onJsAlert(WebView arg0, String arg1, String arg2,
					JsResult arg3) {
				Log.i("X5webview", "setX5webview = null");
				return super.onJsAlert(arg0, arg1, arg2, arg3);
			}
			@Override
			public boolean onJsPrompt(WebView arg0, String arg1, String arg2,
					String arg3, JsPromptResult arg4) {
				return true;
			}
			@Override
			public void onReceivedTitle(WebView arg0, String arg1) {
				super.onReceivedTitle(arg0, arg1);
				Log.i("X5webview", "webpage title is " + arg1);

			}
		});
		platform_webView.addJavascriptInterface(new FGJsInteration(this), "android");
	}
	/**
	 * Starts the floating button 100 px from the right edge and a third of the way down; on a 1080
	 * × 1920 display that is (980, 640). The platform URL is passed as the unfilled template.
	 */
	private Intent getFloatServiceIntent() {
		Intent floatIntent = new Intent(MainActivity.this, FloatingService.class);
		floatIntent.putExtra("startX", displayWidth-100);
		floatIntent.putExtra("startY", displayHeight/3);
		floatIntent.putExtra("platform_url", "http://www.gamesite.example/icons/game/{1}/{2}");
		return floatIntent;
	}
	/**
	 * Opens the overlay-permission screen for this package. Where no activity handles that screen,
	 * openSetting is used instead.
	 */
	private void requestPermission() {
		Toast.makeText(this, "请开启悬浮窗体否则无法领取礼包~！", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,Uri.parse("package:" + getPackageName()));
		try {
			this.startActivityForResult(intent,OVERLAY_PERMISSION_REQ_CODE);
		} catch (ActivityNotFoundException e) {
			// 6.0 以下没有该设置页
			openSetting();
		}
	}

	//检测是否开启权限
	protected boolean checkOps(){
		// Returns false only when the mode is not MODE_ALLOWED and RomUtils.isDomesticSpecialRom
		// is true, or when a reflective step throws. On other ROMs a denied mode still yields
		// true.
		try {
			Object obj = getApplication().getSystemService(APP_OPS_SERVICE);
			if (obj == null) {
				return false;
			}
			Method method = obj.getClass().getMethod("checkOp", int.class, int.class, String.class);
			if (method == null) {
				return false;
			}
			int mode = (Integer) method.invoke(obj, 24, Binder.getCallingUid(), getPackageName());
			if (mode != AppOpsManager.MODE_ALLOWED && RomUtils.isDomesticSpecialRom()) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	/**
	 * Registers both YSDK listeners and the local receiver for LOCAL_ACTION. onDestroy unregisters
	 * the receiver through the same lbm.
	 */
	private void initYSDK() {
		YSDKApi.setUserListener(new YSDKCallback(this));
		YSDKApi.setBuglyListener(new YSDKCallback(this));
		lbm = LocalBroadcastManager.getInstance(getApplicationContext());
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					// Reads the "Result" extra and the JSON nested under "UserInfoResponse json".
					String result = intent.getExtras().getString("Result");
					Log.d(LOG_TAG+"支付成功参数回传",result);
					JSONObject resultObj = new JSONObject(result);
					JSONObject userInfoObj = new JSONObject(resultObj.getString("UserInfoResponse json"));
					UserInfoBean userInfoBean = loginUtils.getUserInfoFromStorage();
					JSONObject wxJsonObject;
					long currentTime;
					// For WX, the raw result is replaced by a signed bind payload built from the
					// stored user and the WX profile. QQ and other roles forward the raw result.
					// Either way, listener.afterAuthorizationSuccess passes it on to the page's
					// login.
					switch (roleType) {
						case WX:
							wxJsonObject = new JSONObject();
							currentTime = System.currentTimeMillis();
							wxJsonObject.put("sdkappid", "5");
							wxJsonObject.put("channel_id","2001");
							wxJsonObject.put("type",FGRoleType.WX.ordinal());
							wxJsonObject.put("openid",userInfoObj.getString("open_id"));
							wxJsonObject.put("time",currentTime);
							wxJsonObject.put("username",userInfoBean.getUsername());
							wxJsonObject.put("token",userInfoBean.getApi_token());
							wxJsonObject.put("nickname",userInfoObj.getString("nick_name"));
							wxJsonObject.put("headico",userInfoObj.getString("picture_large"));
							// Signs channel_id, openid, sdkappid, time, token, type and username
							// in alphabetical order; nickname and headico are sent but not signed.
							String sign_str = LibMD5Utils.getMD5("channel_id=2001"
									+"&openid="+wxJsonObject.getString("openid")+"&sdkappid=5&time="+currentTime
									+"&token="+userInfoBean.getApi_token()+"&type="+FGRoleType.WX.ordinal()+"&username="+userInfoBean.getUsername()
									+"&key=YOUR_SDK_KEY");
							wxJsonObject.put("sign",sign_str);
							result = wxJsonObject.toString();
							break;
						case QQ:
							break;
						default:
							break;
					}
					listener.afterAuthorizationSuccess(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(LOCAL_ACTION);
		lbm.registerReceiver(mReceiver, filter);
	}

	/**
	 * True when the YSDK login record reports ret 0.
	 */
	public boolean isYSDKLogin(){
		 UserLoginRet ret = new UserLoginRet();
   	  	 YSDKApi.getLoginRecord(ret);
   	  	 return ret.ret == 0;
	}
	

	/**
	 * Called on getOrder's worker thread. With a valid login record (flag 0), it closes the dialog
	 * and opens YSDK recharge for zone "1", with the order money as a string and the bundled icon
	 * as PNG bytes. Otherwise it asks the user to log in again and opens the bind dialog with
	 * these params, which are then saved as the order.
	 */
	private void recharge(String params) {
		try {
			UserLoginRet ret = new UserLoginRet();
			YSDKApi.getLoginRecord(ret);
			if (ret.flag == 0) {
				JSONObject orderObj = new JSONObject(params);
				String zoneId = "1";
				String saveValue = "" + orderObj.getInt("money");
				boolean isCanChange = false;
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.sample_yuanbao);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The quality argument 100 has no effect on PNG output.
				bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
				byte[] appResData = baos.toByteArray();
				String ysdkExt = "ysdkExt";
				dialogUtils.closeDialog(MainActivity.this);
				YSDKApi.recharge(zoneId, saveValue, isCanChange,appResData, ysdkExt, new YSDKCallback(MainActivity.this));
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MainActivity.this, "登陆过期请重新登陆", Toast.LENGTH_LONG).show();
						MainActivity.this.createLDialog(params,FGLoginType.LOGINBIND);
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Same login check as recharge, but buys one item through YSDKApi.buyGoods. The order_no
	 * becomes the item id, and price falls back to 1 when "money" is missing. optionType PAY lets
	 * onStop dismiss the message dialog.
	 */
	public void doPay(final String params){
		try {
			UserLoginRet ret = new UserLoginRet();
			YSDKApi.getLoginRecord(ret);
			if(ret.flag==0){
				JSONObject orderObj = new JSONObject(params);
				Log.i("GAMEAPPdoPay", params);
				final PayItem item = new PayItem();
				item.id = orderObj.getString("order_no");
				item.name = orderObj.getString("goodsname");
				item.desc = "购买了" + orderObj.getString("goodsdesc");
				item.price = orderObj.optInt("money", 1);
				item.num = 1;
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.sample_yuanbao);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
				byte[] appResData = baos.toByteArray();
				String ysdkExt = "ysdkExt";
				String midasExt = "midasExt";
				this.optionType = FGOptionType.PAY;
				YSDKApi.buyGoods(false, "1", item, Constants.MIDAS_APPKEY, appResData, midasExt, ysdkExt, new YSDKCallback(MainActivity.this));
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MainActivity.this, "登陆过期请重新登陆", Toast.LENGTH_LONG).show();
						MainActivity.this.createLDialog(params,FGLoginType.LOGINBIND);
					}
				});

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Handles the pay result. With ret 0, payState 0 closes the dialog, asks the server to deliver
	 * (first attempt, pay_token 1) and clears isExecutePay; 1, 2 and -1 only report cancel, error
	 * and unknown. Otherwise, flag 3100 logs the user out, removes the saved order and replaces
	 * the stored user with an empty one. 4001 and 4002 report cancel and bad parameters, and any
	 * other flag a general error.
	 */
	public void  afterMDSPay(PayRet ret){
		if (ret.ret == 0) {
			switch (ret.payState) {
				case 0:
					// 通知后台扣款发货
					loginDialog.close();
					doDelivery(true, 1);
					isExecutePay = false;
					break;
				case 1:
					Toast.makeText(MainActivity.this, "用户取消支付", Toast.LENGTH_LONG).show();
					Log.i(LOG_TAG, "用户取消支付" + ret.toString());
					break;
				case 2:
					Toast.makeText(MainActivity.this, "用户支付异常，请稍后再试", Toast.LENGTH_LONG).show();
					Log.i(LOG_TAG, "用户支付异常，请稍后再试" + ret.toString());
					break;
				case -1:
					Toast.makeText(MainActivity.this, "用户支付结果未知", Toast.LENGTH_LONG).show();
					Log.i(LOG_TAG, "用户支付结果未知" + ret.toString());
					break;
			}
		} else {
			switch (ret.flag) {
				case 3100:
					Toast.makeText(MainActivity.this, "登录态过期，请重新登录", Toast.LENGTH_LONG).show();
					letUserLogout();
					preference.removeInfo("order");
					loginUtils.writeStorage(new UserInfoBean());
				break;
				case 4001:
					Toast.makeText(MainActivity.this, "用户取消支付", Toast.LENGTH_LONG).show();
					Log.i(LOG_TAG, "用户取消支付" + ret.toString());
				break;
				case 4002:
					Toast.makeText(MainActivity.this, "用户支付失败，参数错误", Toast.LENGTH_LONG).show();
					Log.i(LOG_TAG, "支付失败，参数错误" + ret.toString());
				break;
				default:
					// 系统错误
					Toast.makeText(MainActivity.this, "用户支付异常，请稍后再试", Toast.LENGTH_LONG).show();
					Log.i(LOG_TAG, "用户支付异常，请稍后再试" + ret.toString());
				break;
			}
		}
	}
	/**
	 * Asks the server to deliver the saved order. The sign covers billno and sdkappid only;
	 * openkey, pfkey and pay_token are added after it. errno 1001 shows a ten-second message
	 * (DEFAULT_DURATION × 5). errno 0 with statusCode 611 on a first attempt asks for a re-login.
	 * Closing that message sets isNotifyDelivery and repeats the last QQ or WX authorization;
	 * letUserLogin then calls this again with isFirst false and pay_token 2. A second 611 only
	 * reports the code.
	 */
	private void doDelivery(boolean isFirst,final int pay_token){
		JSONObject params_obj = new JSONObject();
		try {
			YYBUserLoginRet userRet = getYYBUserLoginRet();
			String order_str = preference.getInfo("order");
			JSONObject order_obj = new JSONObject(order_str);
			params_obj.put("billno",order_obj.getString("order_no"));
			params_obj.put("sdkappid", "5");
			params_obj.put("sign", LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(params_obj)+"&key=YOUR_SDK_KEY"));
			params_obj.put("openkey",userRet.getOpenkey());
			params_obj.put("pfkey",userRet.getPfkey());
			params_obj.put("pay_token",pay_token);
			LibHttpUtils.httpPostResponse("http://api.gamesite.example/api/appsdk/yybyxbnotify", params_obj.toString(), new LibHttpUtils.OnRequestListener() {
				@Override
				public void doRequest() {

				}

				@Override
				public void beforeRequest(Object params) {

				}

				@Override
				public void afterRequestSuccess(Response response) {
					if(response!=null){
						if(response.code()==200){
							try {
								String body_str = response.body().string();
								JSONObject bodyObj = new JSONObject(body_str);
								if(bodyObj.getInt("errno")==1001){
									dialogUtils.showRunMThreadDialog(MainActivity.this,"支付成功，正在发放道具，请稍后在游戏中查收！",DEFAULT_DURATION*5);
								} else if(bodyObj.getInt("errno")==0){
									if(bodyObj.getInt("statusCode")==611){
										if(isFirst){
											dialogUtils.showRunMThreadDialog(MainActivity.this,"扣款失败，重新登陆后进行扣款发货！",DEFAULT_DURATION, new CloseDialogListener() {
												@Override
												public void onClose() {
													isNotifyDelivery = true;
													if(lastRoleType==null){
														UserInfoBean userInfoBean = loginUtils.getUserInfoFromStorage();
														// The stored roletype is an FGRoleType ordinal, as
														// restartBindAccount writes it.
														lastRoleType = FGRoleType.values()[userInfoBean.getRoletype()];
													}
													switch (lastRoleType) {
														case WX:
															MainActivity.this.WXAuth();
															break;
														case QQ:
															MainActivity.this.QQAuth();
															break;
														// Roles other than WX and QQ start no re-login, so
														// no retry follows.
														default:
															break;
													}
												}
											});
										}else{
											dialogUtils.showRunMThreadDialog(MainActivity.this,"道具发放失败，请联系客服！code=611",DEFAULT_DURATION);
										}
									}else{
										dialogUtils.showRunMThreadDialog(MainActivity.this,"道具发放失败，请联系客服！",DEFAULT_DURATION);
									}
								}
								Log.i(LOG_TAG,body_str);
							} catch (IOException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}

				@Override
				public void afterRequestFailed(Response response) {

				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void sendResult(String result){
	}
	/**
	 * 提示
	 * @param tips
	 */
	public void showToastTips(String tips){
		Toast.makeText(this, tips, Toast.LENGTH_LONG).show();
   	}

	/**
	 * 登出处理
	 */
	public void letUserLogout(){

		// Dismisses any progress message, logs out of YSDK and drops any pending delivery retry.
		if(msgDialog!=null){
			msgDialog.dismiss();
		}
		YSDKApi.logout();
		isNotifyDelivery = false;
	}

	public void stopWaiting(){
		// Runs on the UI thread, so callers on any thread can use it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(LOG_TAG,"stopWaiting");
				if(mAutoLoginWaitingDlg!=null && mAutoLoginWaitingDlg.isShowing()){
					mAutoLoginWaitingDlg.dismiss();
				}
			}
		});
	}
	/**
	 * 登陆处理
	 */
	public void letUserLogin(){
		// Reads the YSDK login record; a nonzero ret logs the user out. Otherwise, a pending
		// delivery retry runs in place of the profile steps. Without one, the balance is queried
		// and stored, QQ and WX query the user profile, and a guest login goes straight to
		// receiverResult with the record's open id and nickname. isNotifyDelivery is cleared on
		// both paths.
		Log.i(LOG_TAG,"letUserLogin方法：");
		UserLoginRet ret = new UserLoginRet();
		int platform = YSDKApi.getLoginRecord(ret);
		Log.d(LOG_TAG,"flag: "+ret.flag);
		Log.d(LOG_TAG,"platform: "+ret.platform);

		if(ret.ret != 0){
         showToastTips("UserLogin error!!!");
         Log.d(LOG_TAG,"UserLogin error!!!");
			letUserLogout();
		} else{

			if(isNotifyDelivery){
				doDelivery(false,2);
			}else{
				queryBalance();
				Log.i(LOG_TAG,"platform:"+platform);
				// The platform number returned by getLoginRecord is used as an index into
				// ePlatform.values().
				ePlatform pf = ePlatform.values()[platform];
				switch (pf) {
					case QQ:
						Log.i(LOG_TAG,"queryUserInfo方法获取QQ个人信息");
						YSDKApi.queryUserInfo(ePlatform.QQ);
						break;
					case WX:
						Log.i(LOG_TAG,"queryUserInfo方法获取WX个人信息");
						YSDKApi.queryUserInfo(ePlatform.WX);
						break;
					case Guest:
						Log.i(LOG_TAG,"queryUserInfo方法获取Guest信息");
						PersonInfo pi = new PersonInfo();
						pi.openId = ret.open_id;
						pi.nickName = ret.nick_name;
						pi.pictureLarge = "";
						receiverResult(pf.ordinal(), pi);
					default:
						break;
				}
			}
			isNotifyDelivery = false;
		}
	}
	/**
	 * 异常账号提示
	 */
	public void showDiffLogin(){
		// Built on the UI thread. The user picks the local account (switchUser(false)) or the
		// launching one (switchUser(true)); a failed switch logs out.
		runOnUiThread( new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setTitle("异账号提示");
				builder.setMessage("你当前拉起的账号与你本地的账号不一致，请选择使用哪个账号登陆：");
				builder.setPositiveButton("本地账号", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						showToastTips("选择使用本地账号");
						if (LANG.equals(LANG_JAVA)) {
							boolean ret = YSDKApi.switchUser(false);
							if (!ret) {
								letUserLogout();
							}
						}
					}
				});
				builder.setNeutralButton("拉起账号",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						showToastTips("选择使用拉起账号");
						if (LANG.equals(LANG_JAVA)) {
							boolean ret = YSDKApi.switchUser(true);
							if (!ret) {
								letUserLogout();
							}
						}
					}
				});
				builder.show();
			}
		});
	}

	private void requestReadPhoneState(){
		// Only the permissions not yet granted are requested, under REQUEST_READ_PHONE_STATE; when
		// both are granted, no request is made.
		String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
		List<String> mPermissionList = new ArrayList<>();
		for (int i = 0; i < permissions.length; i++) {
			if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
				mPermissionList.add(permissions[i]);
			}
		}
		if (mPermissionList.size() > 0) {
			permissions = mPermissionList.toArray(new String[mPermissionList.size()]);
			ActivityCompat.requestPermissions(this,permissions,REQUEST_READ_PHONE_STATE);
		}
	}
	private void requestSystemAlertWindow(){
		int floatPermissionCheck = ContextCompat.checkSelfPermission(this,
				Manifest.permission.SYSTEM_ALERT_WINDOW);
		if(floatPermissionCheck != PackageManager.PERMISSION_GRANTED){
			ActivityCompat.requestPermissions(this, new String[]{
					Manifest.permission.SYSTEM_ALERT_WINDOW
			}, REQUEST_READ_PHONE_STATE);
		}
	}
	/**
	 * Turns a platform result into the platform-login request, and does nothing while isFirstStart
	 * is set or pi is null. Guest maps to PHONE and replaces openid with the saved phone number
	 * plus the code. The sign is the MD5 of buildSignStr over the fields present at that point
	 * plus the key, so nickname and headico stay out of it. Example: a WX result sends type as the
	 * string of FGRoleType.WX's ordinal. A SWITCH_ACCOUNT login also signs logbind "1" and the
	 * stored token.
	 */
	public void receiverResult(int platform,PersonInfo pi) {
		if (!isFirstStart && pi!=null) {
			try {
				JSONObject dataObj = new JSONObject();
				dataObj.put("openid", pi.openId);
				ePlatform ep = ePlatform.values()[platform];
				switch (ep) {
					case QQ:
						roleType = FGRoleType.QQ;
						break;
					case WX:
						roleType = FGRoleType.WX;
						break;
					case Guest:
						roleType = FGRoleType.PHONE;
						dataObj.put("code", this.phoneLoginParams.code);
						dataObj.put("openid", this.phoneLoginParams.phoneNo);
						break;
				}
				long currentTimeMillis = System.currentTimeMillis();
				UserInfoBean ui = loginUtils.getUserInfoFromStorage();
				dataObj.put("sdkappid", "5");
				dataObj.put("channel_id", "2001");
				dataObj.put("type", "" + roleType.ordinal());
				dataObj.put("time", currentTimeMillis);
				if (ui != null) {
					dataObj.put("username", ui.getUsername());
				}
				if (lt == FGLoginType.SWITCH_ACCOUNT) {
					dataObj.put("logbind", "1");
					dataObj.put("token", ui.getApi_token());
				}
				String sign_str = LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(dataObj) + "&key=YOUR_SDK_KEY");
				dataObj.put("sign", sign_str);
				dataObj.put("nickname", pi.nickName);
				dataObj.put("headico", pi.pictureLarge);
				_doPlatformLogin(dataObj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posted to run on the UI thread; reloads both pages with the new token.
	 */
	private void restartWebView(final String token){
		platform_webView.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MainActivity.this, "重新加载游戏中...", Toast.LENGTH_LONG).show();
				mWebView.loadUrl(LibSysUtils.FormatString(mHomeUrl, token));
				platform_webView.loadUrl(LibSysUtils.FormatString("http://www.gamesite.example/icons/game/{1}/{2}", "5", token));
			}
		});
	}

	/**
	 * Posts params on a new thread. On errno 1001 with isReload, the stored user takes the reply's
	 * token and username, the current logbind and roleType's ordinal, is written back, and both
	 * pages reload. Without isReload the reply is only logged.
	 */
	public void restartBindAccount(Activity activity, final String url, final String params, final boolean isReload){
		Log.i(LOG_TAG,"restartBindAccount begin: "+params);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Response response = LibHttpUtils.httpPostResponse(url, params);
				try {
					Log.i(LOG_TAG,"restartBindAccount 请求结束 code : "+(response != null ? String.valueOf(response.code()) : "null"));
					if(response!=null && response.code()==200){
						String body_str = response.body().string();
						Log.i(LOG_TAG,"restartBindAccount 请求结束 body_str: "+body_str);
						JSONObject bodyObj = new JSONObject(body_str);
						if(bodyObj.getInt("errno")==1001){
							if(isReload){
								JSONObject dataObj = (JSONObject) bodyObj.get("data");
								UserInfoBean ui = loginUtils.getUserInfoFromStorage();
								ui.setApi_token(dataObj.getString("api_token"));
								ui.setUsername(dataObj.getString("username"));
								ui.setLogbind(getLogbind());
								ui.setRoletype(roleType.ordinal());
								loginUtils.writeStorage(ui);
								restartWebView(ui.getApi_token());
							}else{
								Log.i(LOG_TAG,"restartBindAccount 获取手机验证码："+bodyObj.toString());
							}
						}else{
							Log.i(LOG_TAG,"restartBindAccount 绑定失败 end");
						}
					}else{
						Log.i(LOG_TAG,"phonebind 账号绑定错误");
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Relaunches MainActivity with FLAG_ACTIVITY_CLEAR_TOP and isReload true, so onCreate loads
	 * from the stored token instead of running quick login. The reloadUrl extra is added only for
	 * a non-null url.
	 */
	public void restartApplication(Activity activity, String url){
		Log.i(LOG_TAG,"restartApplication activity name : "+activity.getClass().getName());
		Intent intent = new Intent(activity, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("isReload", true);
		intent.putExtra("code", 0);
		if(url != null){
			intent.putExtra("reloadUrl", url);
		}
		startActivity(intent);
	}
}
