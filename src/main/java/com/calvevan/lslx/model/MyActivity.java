/*
 * Reads one published-activity entry from JSON into fields set once in the constructor. Missing
 * keys take org.json's defaults: empty strings, and zero for the counts and status.
 */
package com.calvevan.lslx.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An activity the user published. Status 7 means ended, 8 offline. Missing pictures read as an
 * empty list.
 */
public class MyActivity {
    String id;
    String title;
    String subtitle;
    String poi;
    String date;
    int joinedCount;
    int status;
    List<String> pictures = new ArrayList<>();

    public MyActivity(JSONObject root) {
        id = root.optString("id");
        title = root.optString("title");
        subtitle = root.optString("subtitle");
        poi = root.optString("poi");
        date = root.optString("date");
        joinedCount = root.optInt("joinedCount");
        // optInt yields 0 when status is absent, which is neither 7 nor 8, so such an activity
        // reads as neither ended nor offline.
        status = root.optInt("status");
        // Pictures are collected as strings in array order; a missing or non-array value leaves
        // the initial empty list.
        JSONArray array = root.optJSONArray("pictures");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                pictures.add(array.optString(i));
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getPoi() {
        return poi;
    }

    public String getDate() {
        return date;
    }

    public int getJoinedCount() {
        return joinedCount;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returns the list itself, so changes made through it are seen by this object.
     */
    public List<String> getPictures() {
        return pictures;
    }
}
