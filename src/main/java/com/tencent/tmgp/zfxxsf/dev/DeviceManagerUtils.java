/*
 * Reports this device's model, brand, OS release and Android ID, along with two fixed ids, to a
 * backend endpoint. The JSON body is built on the caller's thread and posted on a new thread, so
 * the blocking request never runs on the main thread. The upload happens once per call, and only
 * the response code is logged.
 */
package com.tencent.tmgp.zfxxsf.dev;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.tencent.tmgp.zfxxsf.utils.LibHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Response;

/**
 * 上传设备信息
 */
public class DeviceManagerUtils {
    private static final String UPLOAD_DEVICE_INFO_URL = "http://api.gamesite.example/api/app/uploadDeviceInfo";
    private Context context;

    private DeviceManagerUtils(Context context) {
        this.context = context;
    }

    /**
     * Each call creates a new instance; no state is kept between uploads.
     */
    public static DeviceManagerUtils getInstance(Context context) {
        return new DeviceManagerUtils(context);
    }

    public void uploadDeviceInfo() {
        final JSONObject params = new JSONObject();
        try {
            params.put("model", Build.MODEL);
            params.put("brand", Build.BRAND);
            params.put("version", Build.VERSION.RELEASE);
            params.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            params.put("sdkappid", "5");
            params.put("channel_id", "2001");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // LibHttpUtils.httpPostResponse blocks, and Android does not allow network calls on the
        // main thread, so the request gets its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = LibHttpUtils.httpPostResponse(UPLOAD_DEVICE_INFO_URL, params.toString());
                Log.i("GAMEAPP", "上传设备信息 code : " + (response != null ? String.valueOf(response.code()) : "null"));
                // Closing the response releases its connection; a null response means the request
                // failed with an IOException.
                if (response != null) {
                    response.close();
                }
            }
        }).start();
    }
}
