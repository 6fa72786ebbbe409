/*
 * Builds a profile from a parsed WeChat user-info JSON object once, in the constructor; after that
 * the fields are only read through the getters.
 */
package com.calvevan.lslx.model;

import org.json.JSONObject;

/**
 * A WeChat profile as returned by WeChat's user info call. sex is 1 male, 2 female, 0 unknown.
 */
public class WeChatUser {
    String openid;
    String nickname;
    int sex;
    String city;
    String province;
    String country;
    String avatarUrl;
    String unionid;

    public WeChatUser(JSONObject root) {
        // optString returns an empty string and optInt returns 0 for a missing key, so no field
        // ends up null and a missing sex reads as 0.
        openid = root.optString("openid");
        nickname = root.optString("nickname");
        sex = root.optInt("sex");
        city = root.optString("city");
        province = root.optString("province");
        country = root.optString("country");
        // The avatar is read from the JSON key headimgurl, which differs from the field name.
        avatarUrl = root.optString("headimgurl");
        unionid = root.optString("unionid");
    }

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getCountry() {
        return country;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getUnionid() {
        return unionid;
    }
}
