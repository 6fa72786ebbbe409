/*
 * Keeps the id and image address of one activity shown inside a theme. Both are read with
 * optString, so a missing key gives an empty string.
 */
package com.calvevan.lslx.model;

import org.json.JSONObject;

/**
 * An activity thumbnail in a theme row.
 */
public class TopicActivity {
    String id;
    String imageUrl;

    public TopicActivity(JSONObject root) {
        id = root.optString("id");
        imageUrl = root.optString("imageUrl");
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
