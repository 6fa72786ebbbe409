/*
 * Keeps a tag's id and name read from a JSON object with optString, so either is an empty string
 * when its key is missing.
 */
package com.calvevan.lslx.model;

import org.json.JSONObject;

/**
 * A hot tag of the find page.
 */
public class TagItem {
    String id;
    String name;

    public TagItem(JSONObject root) {
        id = root.optString("id");
        name = root.optString("name");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
