/*
 * Drives phone and password sign-up and sign-in, logout, and a WeChat sign-in chain, storing the
 * resulting token in Session, in LoginInfoStore and in the USER_TOKEN preference file, and
 * reporting outcomes as sticky BusEvents. The WeChat chain runs checkWechatAuth, then
 * fetchWechatUserInfo (after refreshWechatToken when the saved token is rejected), then
 * AvatarUploadTask, compressAndUpload, requestUploadToken and uploadAvatar, which finally posts
 * the profile to the backend. The steps share the userInfo and avatarBitmap fields, so each must
 * be set by the step before it. The constructor copies a saved token into Session, which lets
 * isLoggedIn report true after a restart.
 */
package com.calvevan.lslx.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.calvevan.lslx.LslxApp;
import com.calvevan.lslx.event.BusEvent;
import com.calvevan.lslx.event.EventBusUtil;
import com.calvevan.lslx.image.BitmapUtils;
import com.calvevan.lslx.model.WeChatUser;
import com.tordatro.calvevan.libs.http.HttpClient;
import com.tordatro.calvevan.libs.http.callback.ResponseCallback;
import com.tordatro.calvevan.libs.http.request.ApiConfig;
import com.tordatro.calvevan.libs.http.request.ApiRequest;
import com.tordatro.calvevan.libs.http.response.ApiResponse;
import com.tordatro.calvevan.libs.session.Session;
import com.tordatro.calvevan.libs.util.DeviceUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONObject;

/**
 * Single instance built from the application context, so it can outlive any screen; all network
 * results arrive through HttpClient callbacks rather than return values.
 */
public class LoginManager {

    /**
     * Action names carried by BusEvent; the login and register ones are posted through
     * EventBusUtil.postSticky by the handlers below.
     */
    public static final String ACTION_LOAD_SUCCESS_USER = "load_success_user";
    public static final String ACTION_ON_LOGOUT = "on_logout";
    public static final String ACTION_LOGIN_FAILED = "user_login_failed";
    public static final String ACTION_LOGIN_SUCCESS = "user_login_success";
    public static final String ACTION_REGISTER_FAILED = "user_register_failed";
    public static final String ACTION_REGISTER_SUCCESS = "user_register_success";
    public static final String CAPTURE_TEMP_FILE_NAME = "temp_captrue.jpg";
    public static final String CROP_TEMP_FILE_NAME = "temp_crop.jpg";
    /**
     * KEY_TOKEN lives in the USER_TOKEN preference file, apart from LoginInfoStore's "token" key;
     * successful login and sign-up write the same token to both.
     */
    public static final String KEY_TOKEN = "KEY_TOKEN";
    public static final String KEY_USER_ID = "KEY_USER_ID";
    public static final String TYPE_QQ = "qq";
    public static final String TYPE_SELF = "self";
    public static final String TYPE_SINA = "sina";
    public static final String TYPE_WEIXIN = "weixin";
    public static final String USER_INFO = "USER_INFO";
    public static final String USER_TOKEN = "USER_TOKEN";
    /**
     * Created on the first getInstance call and then reused for the process lifetime.
     */
    private static LoginManager instance;
    /**
     * Set only by the success handlers of login, register and the WeChat backend call.
     */
    private String userId;
    private Context context;
    /**
     * Written by AvatarUploadTask on its background thread, then compressed and recycled by
     * compressAndUpload on that same thread.
     */
    private Bitmap avatarBitmap;
    /**
     * Set in fetchWechatUserInfo and read much later by the upload completion handler to fill the
     * profile request.
     */
    private WeChatUser userInfo;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager(LslxApp.getContext());
        }
        return instance;
    }

    /**
     * Returns the matching TYPE_ constant for the four known strings and null for any other, e.g.
     * "weixin" gives "weixin" and "wechat" gives null; a null argument throws, because a String
     * switch calls hashCode.
     */
    public static String checkLoginType(String loginType) {
        String type = null;
        switch (loginType) {
            case TYPE_QQ:
                type = TYPE_QQ;
                break;
            case TYPE_SINA:
                type = TYPE_SINA;
                break;
            case TYPE_WEIXIN:
                type = TYPE_WEIXIN;
                break;
            case TYPE_SELF:
                type = TYPE_SELF;
                break;
            default:
                break;
        }
        return type;
    }

    private LoginManager(Context context) {
        this.context = context;
        String token = loadUserToken();
        // restore saved token
        if (TextUtils.isEmpty(userId) && token != null) {
            Session.getInstance().token = token;
        }
    }

    /**
     * Reads accessToken and openId from Session, not from the "wechat" preferences, so they must
     * already be in Session when this is called.
     */
    public void fetchWechatUserInfo() {
        HttpClient.get()
                .url(String.format(
                        "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s" +
                                "&lang=en ",
                        Session.getInstance().accessToken,
                        Session.getInstance().openId))
                .build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse response, int id) {
                        Log.e("wechat userInfo", "\u6210\u529f" + response.data.toString());
                        // Must be assigned before the task starts, since uploadAvatar's completion
                        // handler reads it later.
                        userInfo = new WeChatUser(response.data);
                        // The avatar is downloaded and the rest of the chain begins inside
                        // doInBackground, off the main thread.
                        new AvatarUploadTask().execute(userInfo.getAvatarUrl());
                    }


                    @Override
                    public void onError(Call call, Exception e, int id, int state, String msg) {
                        Log.e("wechat userInfo", "\u5931\u8d25 " + e.toString());
                    }

                });
    }

    /**
     * Asks the backend for an upload token for the given file; on success the same file goes to
     * uploadAvatar, while on error the chain ends with only a log line and no BusEvent.
     */
    private void requestUploadToken(final File file) {
        ApiRequest apiRequest = new ApiRequest("/files/acquire/qiniu/upload/token");
        apiRequest.addParam("appId", "lslx");
        apiRequest.addParam("expires", 60);
        apiRequest.addParam("fsizeLimit", 0);
        HttpClient.postString()
                .url(apiRequest.getUrl())
                .content(new Gson().toJson(apiRequest.getParams()))
                .mediaType(MediaType.parse(ApiConfig.MEDIA_TYPE))
                .build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse response, int id) {
                        Log.e("wechat userInfo success", "");
                        String token = response.data.optString("token");
                        uploadAvatar(token, file);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id, int state, String msg) {
                        Log.e("wechat token fail", e.toString() + msg);
                    }
                });
    }

    /**
     * Runs on the AsyncTask thread and writes the avatar to qiniu.jpg in the external storage
     * root, replacing any earlier file; the stream is flushed and closed before the token request
     * so the upload reads a complete file.
     */
    private void compressAndUpload() {
        File file = new File(
                Environment.getExternalStorageDirectory().getPath(),
                "/qiniu.jpg");
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            // After recycle the bitmap cannot be drawn or compressed again; a later chain sets a
            // fresh one.
            avatarBitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        }
        requestUploadToken(file);
    }

    private void uploadAvatar(String token, File file) {
        // Uploads go to the single host from ApiConfig.getUploadHost over plain HTTP instead of
        // letting the SDK choose a zone.
        Configuration config = new Configuration.Builder().zone(new FixedZone(new String[]{ApiConfig.getUploadHost()})).useHttps(false).build();
        try {
            UploadManager uploadManager = new UploadManager(config);
            // Prefixing "" turns a null ANDROID_ID into the string "null", so the hashCode below
            // cannot throw.
            String androidId = "" + Settings.Secure.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
            uploadManager.put(file,
                new UUID(System.currentTimeMillis() / 1000, androidId.hashCode()).toString(),
                    token,
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo respInfo, JSONObject jsonData) {
                            Log.e("qiniu", respInfo.toString());
                            // Only a successful upload leads to the backend sign-in; a failed one
                            // is logged and no BusEvent is posted.
                            if (respInfo.isOK()) {
                                ApiRequest apiRequest = new ApiRequest("/users/wechat");
                                apiRequest.addParam("openid", userInfo.getOpenid());
                                apiRequest.addParam("nickname", userInfo.getNickname());
                                apiRequest.addParam("sex", userInfo.getSex());
                                apiRequest.addParam("city", userInfo.getCity());
                                apiRequest.addParam("province", userInfo.getProvince());
                                apiRequest.addParam("country", userInfo.getCountry());
                                // The storage key returned by the upload is sent, not the original
                                // WeChat avatar URL.
                                apiRequest.addParam("headimgurl", key);
                                apiRequest.addParam("unionid", userInfo.getUnionid());
                                apiRequest.addParam("device_id", DeviceUtils.getDeviceUuid(context));

                                HttpClient.postString()
                                        .url(apiRequest.getUrl())
                                        .content(new Gson().toJson(apiRequest.getParams()))
                                        .mediaType(MediaType.parse("application/json;charset=utf-8"))
                                        .build()
                                        .execute(new ResponseCallback() {
                                            @Override
                                            public void onResponse(ApiResponse response, int id) {
                                                Log.e("wechat userInfo", "\u4e0a\u4f20\u6210\u529f");
                                                String token = response.data.optString("token");
                                                // Session is filled before the success event is
                                                // posted, so subscribers that react to it already
                                                // see the token and user id.
                                                Session.getInstance().token = token;
                                                Session.getInstance().cookie = "token=" + token;
                                                userId = response.data.optString("user_id");
                                                Session.getInstance().userId = userId;
                                                // Persists the Session's WeChat tokens so a later
                                                // checkWechatAuth can read them from the "wechat"
                                                // preferences.
                                                saveWechatTokens();
                                                LoginInfoStore.saveLoginInfo(context, LoginManager.TYPE_SELF, userId, token);
                                                saveUserToken(token);
                                                EventBusUtil.postSticky(new BusEvent(ACTION_LOGIN_SUCCESS));
                                            }

                                            @Override
                                            public void onError(Call call, Exception e, int id, int state, String msg) {
                                                Log.e("wechat userInfo fail", e.toString() + msg);
                                                EventBusUtil.postSticky(new BusEvent(ACTION_LOGIN_FAILED));
                                            }
                                        });
                            }
                        }
                    }, null);
        } catch (Exception e) {
            // Only exceptions thrown while setting up the upload land here; failures inside the
            // asynchronous callbacks do not.
            e.printStackTrace();
        }
    }

    private Uri getCropUri(boolean deleteOld) {
        return getTempUri(CROP_TEMP_FILE_NAME, deleteOld);
    }

    private Uri getTempUri(String fileName, boolean deleteOld) {
        return Uri.fromFile(getTempFile(fileName, deleteOld));
    }

    /**
     * With deleteOld and an existing file, the file is replaced by an empty one, and null is
     * returned if that creation fails; in every other case the File is returned untouched and may
     * point to a path that does not exist.
     */
    private File getTempFile(String fileName, boolean deleteOld) {
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        if (deleteOld && file.exists()) {
            file.delete();
            try {
                file.createNewFile();
            } catch (IOException e) {
                file = null;
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Validates the saved token: a response code of 0 goes straight to fetchWechatUserInfo, any
     * other code goes through refreshWechatToken first, and network errors are ignored.
     */
    private void checkWechatAuth() {
        HttpClient.get()
                .url(String.format("https://api.weixin.qq.com/sns/auth?access_token=%s&openid=%s",
                        getWechatPref("access_token"), getWechatPref("open_id")))
                .build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse response, int id) {

                        if (0 == response.code) {
                            fetchWechatUserInfo();
                        } else {
                            refreshWechatToken();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id, int state, String msg) {

                    }
                });
    }

    /**
     * A non-empty response.message counts as failure; otherwise the new access and refresh tokens
     * go into Session only, and are written to preferences later by saveWechatTokens once the
     * backend sign-in succeeds.
     */
    public void refreshWechatToken() {
        HttpClient.get()
                .url(String.format("https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=%s&grant_type=refresh_token&refresh_token=%s",
                        Session.getInstance().wxAppId,
                        getWechatPref("refresh_token")))
                .build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse response, int id) {
                        if (!TextUtils.isEmpty(response.message)) {
                            Log.e("\u8bf7\u6c42access_token\u9519\u8bef", response.message);
                        } else {
                            Session.getInstance().accessToken = response.data.optString("access_token");
                            Session.getInstance().refreshToken = response.data.optString("refresh_token");
                            fetchWechatUserInfo();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id, int state, String msg) {

                    }
                });
    }

    public void saveWechatTokens() {
        // A null Session value removes that key, so getWechatPref then returns "".
        SharedPreferences sharedPreferences = context.getSharedPreferences("wechat", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("access_token", Session.getInstance().accessToken);
        editor.putString("refresh_token", Session.getInstance().refreshToken);
        editor.putString("open_id", Session.getInstance().openId);
        editor.apply();
    }

    /**
     * Only the three known keys are read, giving "" when unsaved; any other key returns null.
     */
    public String getWechatPref(String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("wechat", Context.MODE_PRIVATE);
        switch (key) {
            case "access_token":
                return sharedPreferences.getString("access_token", "");
            case "refresh_token":
                return sharedPreferences.getString("refresh_token", "");
            case "open_id":
                return sharedPreferences.getString("open_id", "");
            default:
                return null;
        }
    }

    private void saveUserToken(String token) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_TOKEN, Context.MODE_APPEND);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Passing null removes KEY_TOKEN, which makes loadUserToken return null and stops the
        // constructor from restoring a token.
        editor.putString(KEY_TOKEN, token);
        editor.apply();
    }

    private String loadUserToken() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_TOKEN, Context.MODE_APPEND);
        return sharedPreferences.getString(KEY_TOKEN, null);
    }

    public void register(String mobile, String password, String verifyCode) {

        // Success sets up the session the same way as login and also shows a toast.
        ApiRequest apiRequest = new ApiRequest("users/signup");
        apiRequest.addParam("sms_verify_code", verifyCode);
        apiRequest.addParam("mobile", mobile);
        apiRequest.addParam("password", password);
        apiRequest.addParam("device_id", DeviceUtils.getDeviceUuid(context));
        apiRequest.addParam("app_id", "lslx-rest");
        HttpClient.postString()
                .url(apiRequest.getUrl())
                .content(new Gson().toJson(apiRequest.getParams()))
                .mediaType(MediaType.parse(ApiConfig.MEDIA_TYPE))
                .build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse response, int id) {
                        userId = response.data.optString("user_id");
                        String token = response.data.optString("token");
                        Session.getInstance().token = token;
                        Session.getInstance().cookie = "token=" + token;
                        Session.getInstance().userId = userId;
                        saveUserToken(token);
                        LoginInfoStore.saveLoginInfo(context, LoginManager.TYPE_SELF, userId, token);
                        Toast.makeText(context, "\u6ce8\u518c\u6210\u529f", Toast.LENGTH_SHORT).show();
                        // Registers the user id as the JPush alias with sequence 1; logout removes
                        // it with the same sequence.
                        JPushInterface.setAlias(context, 1, userId);
                        EventBusUtil.postSticky(new BusEvent(ACTION_REGISTER_SUCCESS));
                    }

                    @Override
                    public void onError(Call call, Exception e, int id, int state, String msg) {
                        // When msg is empty, no failure event is posted and no toast is shown.
                        if (!TextUtils.isEmpty(msg)) {
                            EventBusUtil.postSticky(new BusEvent(ACTION_REGISTER_FAILED));
                            Toast.makeText(context, String.format("\u6ce8\u518c\u5931\u8d25\uff0c%s", msg), Toast.LENGTH_SHORT).show();
                        }
                    }

                });
    }

    /**
     * Only checks for a non-null token; if the response lacked "token", optString stored "" and
     * this still returns true.
     */
    public boolean isLoggedIn() {
        return Session.getInstance().token != null;
    }

    public void login(String mobile, String password) {
        ApiRequest apiRequest = new ApiRequest("users/signin");
        apiRequest.addParam("mobile", mobile);
        apiRequest.addParam("password", password);
        apiRequest.addParam("device_id", DeviceUtils.getDeviceUuid(context));
        apiRequest.addParam("app_id", "lslx_rest");
        apiRequest.addParam("acount_type", "lslx");

        HttpClient.postString()
                .url(apiRequest.getUrl())
                .content(new Gson().toJson(apiRequest.getParams()))
                .mediaType(MediaType.parse(ApiConfig.MEDIA_TYPE))
                .build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onResponse(ApiResponse response, int id) {
                        // optString yields "" for a missing field, so that empty value is what
                        // gets stored and placed in Session.
                        userId = response.data.optString("user_id");
                        String token = response.data.optString("token");
                        LoginInfoStore.saveLoginInfo(context, LoginManager.TYPE_SELF, userId, token);
                        Session.getInstance().token = token;
                        Session.getInstance().cookie = "token=" + token;
                        Session.getInstance().userId = userId;
                        JPushInterface.setAlias(context, 1, userId);
                        EventBusUtil.postSticky(new BusEvent(ACTION_LOGIN_SUCCESS));
                        saveUserToken(token);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id, int state, String msg) {
                        // Clears LoginInfoStore and the Session token but leaves the USER_TOKEN
                        // file, so after a restart the constructor restores the token saved by the
                        // last successful sign-in.
                        LoginInfoStore.clearAll(context);
                        Session.getInstance().token = null;
                        if (!TextUtils.isEmpty(msg)) {
                            EventBusUtil.postSticky(new BusEvent(ACTION_LOGIN_FAILED));
                            Toast.makeText(context, String.format("\u767b\u5f55\u5931\u8d25\uff0c%s", msg), Toast.LENGTH_SHORT).show();
                        }
                    }

                });

    }

    /**
     * Clears LoginInfoStore, the saved USER_TOKEN, and the Session token, header, session key,
     * user id and building. The userId field is left as it was, so getUserId still returns the
     * last id.
     */
    public void logout() {
        // clearAll also drops the autoLoginType flag kept in the same preference file.
        LoginInfoStore.clearAll(context);
        saveUserToken(null);
        Session.getInstance().token = null;
        Session.getInstance().cookie = null;
        Session.getInstance().sessionKey = null;
        Session.getInstance().userId = null;
        Session.getInstance().buildingName = null;
        JPushInterface.deleteAlias(context, 1);
    }

    public String getUserId() {
        return userId;
    }


    // downloads the WeChat avatar, then uploads it
    class AvatarUploadTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... uri) {
            avatarBitmap = BitmapUtils.downloadBitmap(uri[0]);
            compressAndUpload();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

}
