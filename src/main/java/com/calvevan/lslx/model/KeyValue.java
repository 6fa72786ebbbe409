package com.calvevan.lslx.model;

/**
 * A key with a value, e.g. the building a pending join request is for.
 */
public class KeyValue {
    String key;
    String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
