/*
 * Holds one category's id, title and image taken from a JSON object with optString, so each absent
 * key becomes an empty string rather than an error.
 */
package com.calvevan.lslx.model;

import org.json.JSONObject;

/**
 * An activity category of the find page.
 */
public class ClassifyItem {
    String id;
    String title;
    String image;

    public ClassifyItem(JSONObject root) {
        id = root.optString("id");
        title = root.optString("title");
        image = root.optString("image");
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }
}
