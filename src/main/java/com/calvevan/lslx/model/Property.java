package com.calvevan.lslx.model;

import org.json.JSONObject;

/**
 * A key/value attribute of an activity. Type 1 is a tip, 2 a link (the value is a URI), 3 a phone
 * number (the value is dialled).
 */
public class Property {
    int type;
    String name;
    String value;

    public Property(JSONObject root) {
        type = root.optInt("type");
        name = root.optString("name");
        value = root.optString("value");
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
