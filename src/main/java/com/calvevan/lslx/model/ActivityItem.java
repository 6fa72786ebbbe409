package com.calvevan.lslx.model;

import org.json.JSONObject;

/**
 * An activity card of the find feed, with its recommend reason and its lowest price.
 */
public class ActivityItem extends ActivityRow implements FeedItem {
    String recommendReason;
    int minPrice;

    public ActivityItem(JSONObject root) {
        super(root);
        recommendReason = root.optString("recommendReason");
        minPrice = root.optInt("minPrice");
    }

    @Override
    public Type getItemType() {
        return Type.act;
    }

    public String getRecommendReason() {
        return recommendReason;
    }

    public int getMinPrice() {
        return minPrice;
    }
}
