package com.calvevan.lslx.model;

import org.json.JSONObject;

/**
 * A row of a participant list with the user's sign-in state ("3" waits for confirmation, "4"
 * confirmed).
 */
public class JoinedUserRow {
    String id;
    String nickname;
    String avatar;
    String signStatus;

    public JoinedUserRow(JSONObject root) {
        id = root.optString("id");
        nickname = root.optString("nickname");
        avatar = root.optString("avatar");
        signStatus = root.optString("signStatus");
    }

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSignStatus() {
        return signStatus;
    }
}
