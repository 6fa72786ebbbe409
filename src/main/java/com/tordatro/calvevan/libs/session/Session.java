package com.tordatro.calvevan.libs.session;

/**
 * The login state of this run, kept in memory only.
 */
public class Session {

    private static Session instance;

    /** Empty or null when nobody is logged in. */
    public String token;
    /** Value of the Cookie header of every request: "token=" + token after a login. */
    public String cookie;
    public String userId;
    public String sessionKey;
    public String buildingName;

    /** WeChat login. */
    public String accessToken;
    public String refreshToken;
    public String openId;
    public String wxAppId;

    public static synchronized Session getInstance() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }
}
