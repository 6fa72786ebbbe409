package com.calvevan.lslx.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * An office building. Id, name and address are read from buildingId/buildingName/buildingAddress
 * or else from id/name/address. Latitude and longitude are kept as the numeric text sent.
 */
public class Building implements Serializable {
    String id;
    String name;
    String address;
    String poi;
    String latitude;
    String longitude;

    public Building(JSONObject root) {
        id = JsonValues.firstString(root, "buildingId", "id");
        name = JsonValues.firstString(root, "buildingName", "name");
        address = JsonValues.firstString(root, "buildingAddress", "address");
        poi = root.optString("poi");
        latitude = root.optString("latitude");
        longitude = root.optString("longitude");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPoi() {
        return poi;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
