/*
 * Reads a title, an image URL and a status through org.json's opt readers, so missing fields
 * become empty strings and 0.
 */
package com.calvevan.lslx.model;

import org.json.JSONObject;

/**
 * A row of the activity status list. Status 2 means ended.
 */
public class ActSummary {
    String title;
    String imageUrl;
    int status;

    public ActSummary(JSONObject root) {
        title = root.optString("title");
        imageUrl = root.optString("imageUrl");
        status = root.optInt("status");
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getStatus() {
        return status;
    }
}
