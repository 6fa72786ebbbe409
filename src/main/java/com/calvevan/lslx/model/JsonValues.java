package com.calvevan.lslx.model;

import org.json.JSONObject;

/**
 * Reading a value the backend may send under either of two spellings.
 */
class JsonValues {

    /**
     * The value of the first key holding a non-empty string, or "" when none does.
     */
    static String firstString(JSONObject root, String... keys) {
        for (String key : keys) {
            String value = root.optString(key);
            if (!value.isEmpty()) {
                return value;
            }
        }
        return "";
    }
}
