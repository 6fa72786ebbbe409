/*
 * Static helpers that keep login data in the one SharedPreferences file named by PREF_NAME: an
 * auto-login type string, and a token, login type and user id written together. Every write goes
 * through apply(), which updates the in-memory copy at once and saves to disk in the background,
 * so a read straight after a save already sees the new value. Reads fall back to the empty string,
 * so an unsaved key and one saved as "" look the same to callers.
 */
package com.calvevan.lslx.login;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class LoginInfoStore {
    /**
     * KEY_TOKEN_PREF, KEY_TYPE and KEY_USER_ID_PREF serve both as preference keys and as the keys
     * of the map built by getLoginInfo, so renaming one changes both.
     */
    public static final String KEY_TOKEN_PREF = "token";
    public static final String KEY_USER_ID_PREF = "user_id";
    public static final String KEY_TYPE = "type";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_PASSWORD = "password";

    // sharedpreference name
    private static final String PREF_NAME = "LOGIN_INFO";

    /**
     * 保存自动登录类型
     *
     * @param context   上下文
     * @param loginType 登录类型
     */
    public static void saveLoginType(Context context, String loginType) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        // The "autoLoginType" literal is repeated in getLoginType and clearLoginType; all three
        // must match, or a saved type can no longer be read or removed.
        editor.putString("autoLoginType", loginType);
        editor.apply();
    }

    /**
     * 获取自动登录类型
     *
     * @param context 上下文
     * @return 登录类型，未保存时为空字符串
     */
    public static String getLoginType(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_APPEND);
        return sp.getString("autoLoginType", "");
    }

    /**
     * 清除自动登录标志
     *
     * @param context 上下文
     */
    public static void clearLoginType(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("autoLoginType");
        editor.apply();
    }

    /**
     * 清除所有登录信息
     *
     * @param context 上下文
     */
    public static void clearAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        // clear() drops every key in the file, autoLoginType included, not only the three values
        // written by saveLoginInfo.
        editor.clear();
        editor.apply();
    }

    /**
     * 保存通用登录的信息
     *
     * @param context 上下文
     * @param type    登录的类型
     * @param id      用户id
     * @param token   token
     */
    public static void saveLoginInfo(
            final Context context, final String type,
            final String id, final String token
    ) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Per the Android Editor contract, a null value here removes the key, so a later
        // getLoginInfo reports "" for it.
        editor.putString(KEY_TOKEN_PREF, token);
        editor.putString(KEY_TYPE, type);
        editor.putString(KEY_USER_ID_PREF, id);
        editor.apply();
    }

    /**
     * 获取通用登录信息
     *
     * @param context 上下文
     * @return 包含登录信息的Map
     */
    public static Map<String, String> getLoginInfo(final Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_APPEND);
        String token = sharedPreferences.getString(KEY_TOKEN_PREF, "");
        String type = sharedPreferences.getString(KEY_TYPE, "");
        String userId = sharedPreferences.getString(KEY_USER_ID_PREF, "");
        // The map always has exactly three entries; after clearAll it is {token="", type="",
        // user_id=""}.
        Map<String, String> info = new HashMap<>();
        info.put(KEY_TOKEN_PREF, token);
        info.put(KEY_TYPE, type);
        info.put(KEY_USER_ID_PREF, userId);
        return info;
    }
}
