/*
 * Builds an official activity's detail from one JSON object. Scalar fields are read with
 * org.json's opt readers, which fall back to defaults. Four arrays are copied into lists: strings,
 * and JoinedUser, Property and DetailItem objects built one element at a time. The getters return
 * these lists themselves, not copies.
 */
package com.calvevan.lslx.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Detail of an official activity. Missing strings read as empty, missing numbers as 0, missing
 * flags as false and missing lists as empty.
 */
public class ActivityDetail {
    String id;
    String title;
    String startTime;
    String endTime;
    String location;
    String recommendReason;
    double minPrice;
    double maxPrice;
    int status;
    int joinCount;
    boolean collected;
    boolean enrolled;
    boolean moreJoinUsers;
    /**
     * Lists start empty, so a missing array leaves an empty list rather than null.
     */
    List<String> imageUrls = new ArrayList<>();
    List<JoinedUser> joinedUsers = new ArrayList<>();
    List<Property> properties = new ArrayList<>();
    List<DetailItem> details = new ArrayList<>();

    public ActivityDetail(JSONObject root) {
        id = root.optString("id");
        title = root.optString("title");
        startTime = root.optString("startTime");
        endTime = root.optString("endTime");
        location = root.optString("location");
        recommendReason = root.optString("recommendReason");
        // optDouble returns the 0 fallback when the key is missing or its value is not numeric.
        minPrice = root.optDouble("minPrice", 0);
        maxPrice = root.optDouble("maxPrice", 0);
        // 3 not open for enrolment, 6 open, 7 offline, 8 ended.
        status = root.optInt("status");
        joinCount = root.optInt("joinCount");
        // optBoolean is false when the key is missing, and also accepts the strings "true" and
        // "false".
        collected = root.optBoolean("collected");
        enrolled = root.optBoolean("enrolled");
        moreJoinUsers = root.optBoolean("moreJoinUsers");

        // optJSONArray is null when the key is missing or its value is not an array; the null
        // checks skip that list.
        JSONArray array = root.optJSONArray("imageUrls");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // optString(i) turns a null element into an empty string instead of skipping it.
                imageUrls.add(array.optString(i));
            }
        }
        // The same local variable is reused for each array key in turn.
        array = root.optJSONArray("joinedUsers");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Each element is passed on exactly as optJSONObject returns it, which is null for
                // an element that is not an object.
                joinedUsers.add(new JoinedUser(array.optJSONObject(i)));
            }
        }
        array = root.optJSONArray("properties");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                properties.add(new Property(array.optJSONObject(i)));
            }
        }
        array = root.optJSONArray("details");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                details.add(new DetailItem(array.optJSONObject(i)));
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getLocation() {
        return location;
    }

    public String getRecommendReason() {
        return recommendReason;
    }

    public double getMinPrice() {
        return minPrice;
    }

    public double getMaxPrice() {
        return maxPrice;
    }

    public int getStatus() {
        return status;
    }

    public int getJoinCount() {
        return joinCount;
    }

    public boolean isCollected() {
        return collected;
    }

    public boolean isEnrolled() {
        return enrolled;
    }

    public boolean isMoreJoinUsers() {
        return moreJoinUsers;
    }

    /**
     * Returns the internal list, so a caller's changes to it change this detail.
     */
    public List<String> getImageUrls() {
        return imageUrls;
    }

    public List<JoinedUser> getJoinedUsers() {
        return joinedUsers;
    }

    public List<Property> getProperties() {
        return properties;
    }

    public List<DetailItem> getDetails() {
        return details;
    }
}
