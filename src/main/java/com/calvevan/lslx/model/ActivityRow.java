/*
 * Shared base that fills the common activity-row fields from a JSON object. Subclasses such as the
 * feed's activity card call this constructor first and then read their own extra keys. The
 * constructor is package-private, so only classes in this package can build a row, and the getters
 * return the stored values unchanged.
 */
package com.calvevan.lslx.model;

import org.json.JSONObject;

/**
 * What an activity row of the feed and of the activity lists shows, official or personal
 * (activity type "1"). Missing strings read as empty, missing prices as 0.
 */
public abstract class ActivityRow {
    String id;
    String activityType;
    String title;
    String location;
    String date;
    String image;
    String imageUrl;
    String userAvatar;
    String nickName;
    String createdAt;
    int maxPrice;
    boolean hasJoined;

    ActivityRow(JSONObject root) {
        // Rows from different lists name the id differently. A payload with only activityId "42"
        // yields id "42", while a non-empty id always wins over activityId.
        id = JsonValues.firstString(root, "id", "activityId");
        activityType = root.optString("activityType");
        // Same fallback as the id: title is used when non-empty, otherwise activityTitle,
        // otherwise "".
        title = JsonValues.firstString(root, "title", "activityTitle");
        location = root.optString("location");
        date = root.optString("date");
        image = root.optString("image");
        imageUrl = root.optString("imageUrl");
        // The key is spelled "avater" in the payload.
        userAvatar = JsonValues.firstString(root, "userAvater", "avater");
        nickName = root.optString("nickName");
        createdAt = root.optString("createdAt");
        // optInt gives 0 for a missing or non-numeric value, so a 0 here cannot tell a free
        // activity from an absent price.
        maxPrice = root.optInt("maxPrice");
        hasJoined = root.optBoolean("hasJoined");
    }

    public String getId() {
        return id;
    }

    public String getActivityType() {
        return activityType;
    }

    public String getTitle() {
        return title;
    }

    public String getLocation() {
        return location;
    }

    public String getDate() {
        return date;
    }

    public String getImage() {
        return image;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getNickName() {
        return nickName;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    /**
     * hasJoined is false both when the key is missing and when it is sent as false.
     */
    public boolean getHasJoined() {
        return hasJoined;
    }
}
