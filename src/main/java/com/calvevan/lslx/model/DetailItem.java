package com.calvevan.lslx.model;

import org.json.JSONObject;

/**
 * A block of an activity's description. Type 1 is the introduction, 2 a text, 3 an image.
 */
public class DetailItem {
    int type;
    String text;
    String imageUrl;

    public DetailItem(JSONObject root) {
        type = root.optInt("type");
        text = root.optString("text");
        imageUrl = root.optString("imageUrl");
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
