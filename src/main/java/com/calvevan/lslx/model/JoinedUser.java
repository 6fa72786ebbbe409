package com.calvevan.lslx.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A user profile: the logged-in user, an activity's creator or a participant's avatar. Passed
 * between screens as the "extra_user" extra. Missing strings read as empty; the building is null
 * when the payload has none.
 */
public class JoinedUser implements Serializable {
    String userId;
    String nickName;
    String gender;
    String companyName;
    String avatar;
    String userAvatar;
    String wanhuId;
    String qiniuKey;
    boolean hasJoinedBuilding;
    Building building;

    public JoinedUser(JSONObject root) {
        userId = root.optString("userId");
        nickName = root.optString("nickName");
        // "M" male, anything else female; "" or "null" when unset.
        gender = root.optString("gender");
        companyName = root.optString("companyName");
        // The payload spells avatar "avater". "avater" and "userAvater" carry the same URL, so each
        // falls back to the other.
        avatar = JsonValues.firstString(root, "avater", "userAvater");
        userAvatar = JsonValues.firstString(root, "userAvater", "avater");
        wanhuId = root.optString("wanhuId");
        hasJoinedBuilding = root.optBoolean("hasJoinedBuilding");
        JSONObject building = root.optJSONObject("building");
        if (building != null) {
            this.building = new Building(building);
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getWanhuId() {
        return wanhuId;
    }

    /**
     * Storage key of a newly uploaded avatar, kept with the user once the upload succeeds.
     */
    public void setQiniuKey(String qiniuKey) {
        this.qiniuKey = qiniuKey;
    }

    public boolean hasJoinedBuilding() {
        return hasJoinedBuilding;
    }

    public Building getBuilding() {
        return building;
    }
}
