package com.tordatro.calvevan.libs.http.builder;

import android.os.Handler;
import android.os.Looper;

import com.tordatro.calvevan.libs.http.callback.ResponseCallback;
import com.tordatro.calvevan.libs.http.response.ApiResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A built request, sent on OkHttp's threads; the callback runs on the main thread.
 */
public class RequestCall {

    /**
     * One client for the whole app. It keeps OkHttp's defaults, among them the JVM's default
     * proxy selector (http.proxyHost/http.proxyPort).
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Request request;

    RequestCall(Request request) {
        this.request = request;
    }

    public void execute(final ResponseCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(mainHandler, callback, call, e, 0, -1, messageOf(e));
            }

            @Override
            public void onResponse(final Call call, Response response) {
                int status = response.code();
                final ApiResponse apiResponse;
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        postError(mainHandler, callback, call, new IOException("HTTP " + status),
                                status, status, "");
                        return;
                    }
                    apiResponse = new ApiResponse(body.string());
                } catch (Exception e) {
                    postError(mainHandler, callback, call, e, status, -1, messageOf(e));
                    return;
                }
                if (apiResponse.isError()) {
                    postError(mainHandler, callback, call, new Exception(apiResponse.message),
                            status, apiResponse.code, apiResponse.message);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(apiResponse, status);
                    }
                });
            }
        });
    }

    private static void postError(Handler mainHandler, final ResponseCallback callback, final Call call,
                                  final Exception e, final int id, final int code, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id, code, message);
            }
        });
    }

    private static String messageOf(Exception e) {
        return e.getMessage() == null ? "" : e.getMessage();
    }
}
