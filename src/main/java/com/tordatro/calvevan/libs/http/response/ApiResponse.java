package com.tordatro.calvevan.libs.http.response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A parsed reply. The backend wraps every reply in
 * {"code":0,"success":true,"message":"ok","data":<object|array>}; success is code == 0.
 * A reply without that envelope (WeChat's own API) is kept whole in data, with errcode as
 * code and errmsg as message.
 */
public class ApiResponse {

    /** Object payload. */
    public JSONObject data;

    /** Array payload. */
    public JSONArray dataArray;

    public int code;
    public String message;
    public boolean success;

    private final boolean envelope;

    public ApiResponse(String body) throws JSONException {
        JSONObject root = new JSONObject(body);
        envelope = root.has("code");
        Object payload;
        if (envelope) {
            code = root.optInt("code");
            message = root.optString("message");
            payload = root.opt("data");
        } else {
            code = root.optInt("errcode");
            message = root.optString("errmsg");
            payload = root;
        }
        success = code == 0;
        if (payload instanceof JSONObject) {
            data = (JSONObject) payload;
        } else if (payload instanceof JSONArray) {
            dataArray = (JSONArray) payload;
        }
    }

    /**
     * True for a backend envelope whose code is not 0. A reply without the envelope is never an
     * error here: its callers read code and message themselves.
     */
    public boolean isError() {
        return envelope && !success;
    }
}
