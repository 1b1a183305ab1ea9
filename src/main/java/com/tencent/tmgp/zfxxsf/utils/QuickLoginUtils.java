/*
 * Keeps a logged-in user record as JSON in shared preferences, runs HTTP GET and POST calls on
 * background threads and hands their outcomes to a caller's listener through a Handler, and can
 * poll a URL on a daemon timer. newInstance must come first: init stores the application context,
 * the preferences helper and a head-icon folder path in static fields that every instance uses.
 * Each request thread packs either the body text or a fallback JSON error into a Message, whose
 * what value makes mhandle call onSuccess or onFailed. request and Post return null at once, so
 * results arrive only through the listener.
 */
package com.tencent.tmgp.zfxxsf.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.tmgp.zfxxsf.bean.UserInfoBean;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Response;

public class QuickLoginUtils {
    /**
     * Static, so every instance shares the helper that the latest init call set.
     */
    private static LibSharedPreferencesUtils sharedUtils;
    private static Context context;
    private static String head_icon_path;
    private final static String SECOND_TAG = "QLUTILS";

    /**
     * Used as Message.what to route a result to onSuccess or onFailed.
     */
    private final int QUICK_LOGIN_SUCCESS_CODE = 1001;
    private final int QUICK_LOGIN_FAIL_CODE = 0;
    /**
     * Preference key under which the user record JSON is kept.
     */
    private String SharedPreferenceskey = "userInfo";
    public static LibSharedPreferencesUtils getSharedPreferences(){
        return sharedUtils;
    }


    /**
     * 请求结果接口
     */
    public interface OnCompleteRequestListener {
        /**
         * 成功的时候进入这里
         * @param response 返回的数据
         */
        void onSuccess(String response);

        /**
         * 失败的时候进入这里
         * @param response 返回的错误信息
         */
        void onFailed(String response);
    }

    /**
     * Every call re-runs init and overwrites the static fields.
     */
    public static QuickLoginUtils newInstance(Activity context) {
        QuickLoginUtils.init(context);
        return new QuickLoginUtils();
    }
    private static void init(Activity context) {
        // Keeps the application context rather than the Activity, so the static field does not
        // hold the Activity itself.
        QuickLoginUtils.context = context.getApplicationContext();
        sharedUtils = LibSharedPreferencesUtils.getInstance(context);
        // The folder sits under the app's internal files directory; LibFormatTools.getInstance is
        // called only when the folder has to be created.
        QuickLoginUtils.head_icon_path = QuickLoginUtils.context.getFilesDir().getAbsolutePath() + "/headicon";
        File fold = new File(QuickLoginUtils.head_icon_path);
        if (!fold.exists()) {
            fold.mkdirs();
            LibFormatTools.getInstance();
        }
    }
    /**
     * 检测是否登录
     */
    public boolean isLogin() {
        // True whenever any string is stored under the key; malformed JSON makes Gson throw
        // JsonSyntaxException instead of returning false.
        return getUserInfoFromStorage() != null;
    }

    /**
     * 写入数据
     *
     * @param bean 用户信息
     */
    public boolean writeStorage(UserInfoBean bean){
        // Returns true without checking the outcome of putInfo.
        String str = bean.bean2String();
        sharedUtils.putInfo(SharedPreferenceskey,str);
        return  true;
    }

    /**
     * 获取数据
     */
    public UserInfoBean getUserInfoFromStorage() {
        UserInfoBean bean = null;
        // A null result means nothing was stored, so the method returns null.
        String info = sharedUtils.getInfo(SharedPreferenceskey);
        if(info != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<UserInfoBean>() {
            }.getType();
            bean = gson.fromJson(info, type);
        }
        return bean;
    }
    /**
     * Each call starts a new thread and returns null. The listener is called later on the Looper
     * that mhandle is bound to.
     */
    public Response request(final String url, final OnCompleteRequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = LibHttpUtils.httpGetResponse(url);
                Message msg = new Message();
                msg.obj = listener;
                Bundle bundle = new Bundle();
                if(response != null){
                    try {
                        // The body is read before the status is checked, so an error body also
                        // reaches onFailed. In OkHttp, string() consumes the body and can be
                        // called only once.
                        String body_str = response.body().string();
                        bundle.putString("response_str",body_str);
                        msg.setData(bundle);
                        // Only exactly 200 counts as success; 201 or 204 go to onFailed with their
                        // body.
                        if(response.code() == 200){
                            msg.what = QUICK_LOGIN_SUCCESS_CODE;
                        }else {
                            msg.what = QUICK_LOGIN_FAIL_CODE;
                        }
                        mhandle.sendMessage(msg);
                    } catch (IOException e) {
                        Log.e("5WANSHGJ", SECOND_TAG + "：网络请求结束，返回数据解析错误，请求地址（" + url + "），异常信息说明（" + e.getMessage() + "）");
                        // A failed body read becomes fallback JSON with statusCode 601 and is sent
                        // to onFailed.
                        bundle.putString("response_str","{\"errno\":0,\"message\":\"数据解析错误\",\"data\":null,\"statusCode\":601}");
                        msg.what = QUICK_LOGIN_FAIL_CODE;
                        msg.setData(bundle);
                        mhandle.sendMessage(msg);
                        e.printStackTrace();
                    }

                }else {
                    Log.e("5WANSHGJ", SECOND_TAG + "：无网络");
                    // A null response is treated as no network and reported with statusCode 600.
                    bundle.putString("response_str","{\"errno\":0,\"message\":\"无网络\",\"data\":null,\"statusCode\":600}");
                    msg.what = QUICK_LOGIN_FAIL_CODE;
                    msg.setData(bundle);
                    mhandle.sendMessage(msg);
                }
            }
        }).start();
        return null;
    }

    /**
     * Same flow as request, but sends params_str through httpPostResponse.
     */
    public Response Post(final String url,final String params_str, final OnCompleteRequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = LibHttpUtils.httpPostResponse(url,params_str);
                Message msg = new Message();
                msg.obj = listener;
                Bundle bundle = new Bundle();
                if(response != null){
                    try {
                        String body_str = response.body().string();
                        bundle.putString("response_str",body_str);
                        msg.setData(bundle);
                        if(response.code() == 200){
                            msg.what = QUICK_LOGIN_SUCCESS_CODE;
                        }else {
                            msg.what = QUICK_LOGIN_FAIL_CODE;
                        }
                        mhandle.sendMessage(msg);
                    } catch (IOException e) {
                        Log.e("5WANSHGJ", SECOND_TAG + "：网络请求结束，返回数据解析错误，请求地址（" + url + "），异常信息说明（" + e.getMessage() + "）");
                        bundle.putString("response_str","{\"errno\":0,\"message\":\"数据解析错误\",\"data\":null,\"statusCode\":601}");
                        msg.setData(bundle);
                        msg.what = QUICK_LOGIN_FAIL_CODE;
                        mhandle.sendMessage(msg);
                        e.printStackTrace();
                    }

                }else {
                    Log.e("5WANSHGJ", SECOND_TAG + "：无网络");
                    bundle.putString("response_str","{\"errno\":0,\"message\":\"无网络\",\"data\":null,\"statusCode\":600}");
                    msg.what = QUICK_LOGIN_FAIL_CODE;
                    msg.setData(bundle);
                    mhandle.sendMessage(msg);
                }
            }
        }).start();
            return null;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the instance;
     * building it on a thread without a Looper throws RuntimeException.
     */
    private Handler mhandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String str = msg.getData().getString("response_str");
            // msg.obj carries the listener from the worker thread; what values other than the two
            // codes are ignored.
            OnCompleteRequestListener listener = (OnCompleteRequestListener) msg.obj;
            switch (msg.what) {
                case QUICK_LOGIN_SUCCESS_CODE:
                    listener.onSuccess(str);
                    break;
                case QUICK_LOGIN_FAIL_CODE:
                    listener.onFailed(str);
                    break;
            }
        }
    };
    public String getImageType(Resources r, int id){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image header is decoded and no bitmap is allocated; outMimeType such as
        // "image/png" yields "png". The id must name a decodable image, or outMimeType stays null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(r, id, options);
        return  options.outMimeType.split("/")[1];
    }

    /**
     * At most one polling task per instance.
     */
    LoginApiTokenTimerTask timerTask ;
    public void startTimerTask(String url,long period){
        if (timerTask != null){
            timerTask.stop();
        }
        // A new task is built each time because a cancelled TimerTask cannot be scheduled again.
        timerTask = new LoginApiTokenTimerTask();
        timerTask.start(url,period);
    }
    public void stopTimerTask(){
        // Needs a task started by startTimerTask; timerTask is null before that and after a stop.
        timerTask.stop();
        timerTask = null;
    }

    /**
     * Each task owns its own Timer, created as a daemon so it does not keep the process alive.
     */
    private class LoginApiTokenTimerTask extends TimerTask {
        private String API_TOKEN_URL;
        private Timer timer = new Timer(true);
        protected LoginApiTokenTimerTask() {
        }

        @Override
        public void run() {
            // Each tick only fires request, whose listener ignores both outcomes; the tick returns
            // at once because request runs on its own thread.
            request(API_TOKEN_URL, new OnCompleteRequestListener() {
                @Override
                public void onSuccess(String response) {

                }

                @Override
                public void onFailed(String response) {

                }
            });
        }
        public void start(String url,long period) {
            if (timer == null) {
                timer = new Timer(true);
            }
            this.API_TOKEN_URL = url;
            // A delay of 0 sends the first request right away, then one every period milliseconds
            // with fixed delay; period must be positive.
            timer.schedule(this, 0, period);
        }
        public void stop() {
            this.cancel();
            if (timer != null) {
                // Cancelling the timer drops its scheduled runs, while a tick already running is
                // allowed to finish.
                timer.cancel();
                timer = null;
            }
        }
    }
}
