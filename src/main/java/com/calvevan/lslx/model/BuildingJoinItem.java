/*
 * Maps one featured-list JSON row about a user joining a building into plain string fields. Each
 * field is read with optString, so a missing key becomes an empty string.
 */
package com.calvevan.lslx.model;

import org.json.JSONObject;

/**
 * A "user joined a building" row of the featured list (row type "3"). The id is the building's.
 */
public class BuildingJoinItem implements ListItem {
    String id;
    String title;
    String poi;
    String time;
    String avatar;
    String nickName;

    public BuildingJoinItem(JSONObject root) {
        id = root.optString("id");
        title = root.optString("title");
        poi = root.optString("poi");
        time = root.optString("time");
        avatar = root.optString("avatar");
        nickName = root.optString("nickName");
    }

    @Override
    public Type getItemType() {
        // Code switching on ListItem.Type treats this object as a user row rather than an activity
        // row.
        return Type.user;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPoi() {
        return poi;
    }

    public String getTime() {
        return time;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickName() {
        return nickName;
    }
}
