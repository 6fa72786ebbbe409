package com.calvevan.lslx.model;

import org.json.JSONObject;

/**
 * An activity row of the activity lists, official or personal (activity type "1"). Missing
 * strings read as empty, missing prices as 0.
 */
public class ActItem implements ListItem {
    String id;
    String activityType;
    String title;
    String location;
    String shortLocation;
    String date;
    String image;
    String imageUrl;
    String userAvatar;
    String nickName;
    String createdAt;
    int price;
    int maxPrice;
    boolean hasJoined;

    public ActItem(JSONObject root) {
        id = JsonValues.firstString(root, "id", "activityId");
        activityType = root.optString("activityType");
        title = JsonValues.firstString(root, "title", "activityTitle");
        location = root.optString("location");
        shortLocation = root.optString("shortLocation");
        date = root.optString("date");
        image = root.optString("image");
        imageUrl = root.optString("imageUrl");
        // The key is spelled "avater" in the payload.
        userAvatar = JsonValues.firstString(root, "userAvater", "avater");
        nickName = root.optString("nickName");
        createdAt = root.optString("createdAt");
        // The lowest price, sent as "price" or, like the feed rows, as "minPrice".
        price = root.optInt("price");
        if (price == 0) {
            price = root.optInt("minPrice");
        }
        maxPrice = root.optInt("maxPrice");
        hasJoined = root.optBoolean("hasJoined");
    }

    @Override
    public Type getItemType() {
        return Type.activity;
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

    public String getShortLocation() {
        return shortLocation;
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

    public int getPrice() {
        return price;
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    public boolean getHasJoined() {
        return hasJoined;
    }
}
