package com.tordatro.calvevan.libs.http.callback;

import com.tordatro.calvevan.libs.http.response.ApiResponse;

import okhttp3.Call;

/**
 * Result of one request, delivered on the main thread. Override onResponse and onError.
 * <p>
 * id is the HTTP status of the reply (0 when none came). code is the backend's business code
 * (4012: the login has expired) and message its message; when the request failed before that,
 * code is -1 (no reply, or a reply that is not JSON) or the HTTP status (not 2xx), and message is
 * the exception's message or "".
 */
public abstract class ResponseCallback {

    public void onResponse(ApiResponse response, int id) {
    }

    public void onError(Call call, Exception e, int id, int code, String message) {
    }
}
