package com.calvevan.lslx.model;

import org.json.JSONObject;

/**
 * An activity card of the find feed, official or personal (activity type "1"). Missing strings
 * read as empty, missing prices as 0.
 */
public class ActivityItem implements FeedItem {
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
    String recommendReason;
    int minPrice;
    int maxPrice;
    boolean hasJoined;

    public ActivityItem(JSONObject root) {
        id = JsonValues.firstString(root, "id", "activityId");
        activityType = root.optString("activityType");
        title = JsonValues.firstString(root, "title", "activityTitle");
        location = root.optString("location");
        date = root.optString("date");
        image = root.optString("image");
        imageUrl = root.optString("imageUrl");
        // The key is spelled "avater" in the payload.
        userAvatar = JsonValues.firstString(root, "userAvater", "avater");
        nickName = root.optString("nickName");
        createdAt = root.optString("createdAt");
        recommendReason = root.optString("recommendReason");
        minPrice = root.optInt("minPrice");
        maxPrice = root.optInt("maxPrice");
        hasJoined = root.optBoolean("hasJoined");
    }

    @Override
    public Type getItemType() {
        return Type.act;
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

    public String getRecommendReason() {
        return recommendReason;
    }

    public int getMinPrice() {
        return minPrice;
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    public boolean getHasJoined() {
        return hasJoined;
    }
}
