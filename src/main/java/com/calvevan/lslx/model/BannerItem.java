package com.calvevan.lslx.model;

import org.json.JSONObject;

/**
 * An operation banner. An empty url means the banner opens the official activity actId.
 */
public class BannerItem {
    String title;
    String imageUrl;
    String url;
    String actId;

    public BannerItem(JSONObject root) {
        title = root.optString("title");
        imageUrl = root.optString("imageUrl");
        url = root.optString("url");
        actId = root.optString("actId");
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getActId() {
        return actId;
    }
}
