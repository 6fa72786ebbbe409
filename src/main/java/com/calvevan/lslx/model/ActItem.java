package com.calvevan.lslx.model;

import org.json.JSONObject;

/**
 * An activity row of the activity lists, with its short place and its lowest price.
 */
public class ActItem extends ActivityRow implements ListItem {
    String shortLocation;
    int price;

    public ActItem(JSONObject root) {
        super(root);
        shortLocation = root.optString("shortLocation");
        // The lowest price, sent as "price" or, like the feed rows, as "minPrice".
        price = root.optInt("price");
        if (price == 0) {
            price = root.optInt("minPrice");
        }
    }

    @Override
    public Type getItemType() {
        return Type.activity;
    }

    public String getShortLocation() {
        return shortLocation;
    }

    public int getPrice() {
        return price;
    }
}
