package com.calvevan.lslx.model;

import org.json.JSONObject;

/**
 * A system notification. The date is in epoch milliseconds.
 */
public class SystemMessageItem {
    long date;
    String content;

    public SystemMessageItem(JSONObject root) {
        date = root.optLong("date");
        content = root.optString("content");
    }

    public long getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }
}
