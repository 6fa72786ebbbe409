/*
 * Pairs a string key with an optional typed value to send over the event bus; the one-argument
 * constructor leaves the value null for signal-only events.
 */
package com.calvevan.lslx.event;

public class BusEvent<T> {
    private String key;
    private T value;

    public BusEvent(String key) {
        this.key = key;
    }

    public BusEvent(String key, T value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
