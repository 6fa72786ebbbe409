/*
 * Turns one activity-detail JSON object into plain values. The constructor reads each field once
 * with org.json's opt accessors, so absent keys fall back to defaults instead of throwing, and the
 * getters hand back what was stored.
 */
package com.calvevan.lslx.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Detail of a personal (user-published) activity. Missing strings read as empty, a missing status
 * as 0 and missing pictures as an empty list.
 */
public class ActivityInfo {
    String activityId;
    String title;
    String time;
    String location;
    String content;
    int status;
    boolean hasMoreUsers;
    ArrayList<String> pictures = new ArrayList<>();

    public ActivityInfo(JSONObject root) {
        activityId = root.optString("activityId");
        title = root.optString("title");
        time = root.optString("time");
        location = root.optString("location");
        content = root.optString("content");
        // 6 in progress, 7 ended, 8 offline, 9 not open for enrolment.
        status = root.optInt("status");
        hasMoreUsers = root.optBoolean("hasMoreUsers");
        // optJSONArray gives null when the key is absent or not an array, which leaves pictures as
        // the empty list it started as. Each element is read with optString, so the list keeps the
        // payload's order.
        JSONArray array = root.optJSONArray("pictures");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                pictures.add(array.optString(i));
            }
        }
    }

    public String getActivityId() {
        return activityId;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getLocation() {
        return location;
    }

    public String getContent() {
        return content;
    }

    public int getStatus() {
        return status;
    }

    public boolean hasMoreUsers() {
        return hasMoreUsers;
    }

    /**
     * Returns the list itself, not a copy, so a caller's changes show up in this object.
     */
    public ArrayList<String> getPictures() {
        return pictures;
    }
}
