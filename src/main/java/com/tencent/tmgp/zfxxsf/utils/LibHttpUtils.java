/*
 * Sends OkHttp GET and JSON POST requests through one shared client, which shares its connection
 * pool across calls. The synchronous methods block until a response arrives and return null on an
 * IOException, so they must be called off the main thread. The caller must close any response it
 * gets back. The asynchronous POST reports through OnRequestListener, calling beforeRequest and
 * doRequest first on the caller's thread and the later callbacks on OkHttp's threads.
 */
package com.tencent.tmgp.zfxxsf.utils;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求
 */
public class LibHttpUtils {
    private static final String SECOND_TAG = "LIBHTTP";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * 请求回调接口
     */
    public interface OnRequestListener {
        void beforeRequest(Object params);

        void doRequest();

        void afterRequestSuccess(Response response);

        void afterRequestFailed(Response response);
    }

    /**
     * A non-2xx status still returns a Response; only an IOException gives null.
     */
    public static Response httpGetResponse(String url) {
        return execute(new Request.Builder().url(url).build());
    }

    /**
     * Sends the given string as the Cookie header.
     */
    public static Response httpGetResponse(String url, String cookie) {
        return execute(new Request.Builder().url(url).header("Cookie", cookie).build());
    }

    public static Response httpPostResponse(String url, String json) {
        return execute(postRequest(url, json));
    }

    public static void httpPostResponse(String url, String json, final OnRequestListener listener) {
        // Both calls happen before the request is queued, on the caller's thread, in this order.
        listener.beforeRequest(json);
        listener.doRequest();
        client.newCall(postRequest(url, json)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("5WANSHGJ", SECOND_TAG + "：请求失败（" + call.request().url() + "）" + e.getMessage());
                // A network failure has no response, so the failure callback receives null.
                listener.afterRequestFailed(null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // OkHttp calls onResponse for every HTTP status, so a 404 or 500 also reaches
                // afterRequestSuccess. The listener is responsible for closing the response.
                listener.afterRequestSuccess(response);
            }
        });
    }

    private static Request postRequest(String url, String json) {
        // The body is sent as application/json in UTF-8.
        return new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
    }

    private static Response execute(Request request) {
        try {
            return client.newCall(request).execute();
        } catch (IOException e) {
            Log.e("5WANSHGJ", SECOND_TAG + "：请求失败（" + request.url() + "）" + e.getMessage());
            return null;
        }
    }
}
