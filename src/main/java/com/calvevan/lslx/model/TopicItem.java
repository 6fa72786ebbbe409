/*
 * Reads a theme's id and name from JSON and turns its topicActivities array into TopicActivity
 * objects. HeaderItem builds both its themes and its topics lists from this class.
 */
package com.calvevan.lslx.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A theme (topic) of the find page with its activities. A missing list reads as empty.
 */
public class TopicItem {
    String id;
    String name;
    List<TopicActivity> topicActivities = new ArrayList<>();

    public TopicItem(JSONObject root) {
        id = root.optString("id");
        name = root.optString("name");
        JSONArray array = root.optJSONArray("topicActivities");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Entries are kept in payload order; without a topicActivities array the list
                // stays empty.
                topicActivities.add(new TopicActivity(array.optJSONObject(i)));
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<TopicActivity> getTopicActivities() {
        return topicActivities;
    }
}
