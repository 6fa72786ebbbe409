/*
 * Holds one variant read from JSON with opt getters; absent keys give empty strings and a number
 * of 0.
 */
package com.calvevan.lslx.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Sku implements Serializable {
    String skuId;
    String skuName;
    String skuPrice;
    int number;

    public Sku(JSONObject root) {
        skuId = root.optString("skuId");
        skuName = root.optString("skuName");
        // The price stays the string it was received as, so any arithmetic needs parsing by the
        // caller.
        skuPrice = root.optString("skuPrice");
        number = root.optInt("number");
    }

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getSkuName() {
        return skuName;
    }

    public void setSkuName(String skuName) {
        this.skuName = skuName;
    }

    public String getSkuPrice() {
        return skuPrice;
    }

    public void setSkuPrice(String skuPrice) {
        this.skuPrice = skuPrice;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
