/*
 * Builds the find page's header by reading five optional arrays from one JSON object and turning
 * each element into its model type: banners, categories, hot tags, themes and topics. Themes and
 * topics both become TopicItem lists, differing only in the key they come from. The object reports
 * the header variant of FeedItem.Type, so a feed can hold it beside activity cards and tell them
 * apart.
 */
package com.calvevan.lslx.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Header of the find page, read from the "/find/all" payload. A missing list reads as empty.
 */
public class HeaderItem implements FeedItem {
    ArrayList<BannerItem> banners = new ArrayList<>();
    ArrayList<ClassifyItem> classifies = new ArrayList<>();
    ArrayList<TagItem> hotTags = new ArrayList<>();
    ArrayList<TopicItem> themes = new ArrayList<>();
    List<TopicItem> topics = new ArrayList<>();

    public HeaderItem(JSONObject root) {
        // The same local is reused for each key. optJSONArray returns null for an absent or
        // non-array value, and the null check then leaves that list empty instead of failing.
        JSONArray array = root.optJSONArray("banners");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Elements are added in array order, so each list keeps the payload's order.
                banners.add(new BannerItem(array.optJSONObject(i)));
            }
        }
        array = root.optJSONArray("classifies");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                classifies.add(new ClassifyItem(array.optJSONObject(i)));
            }
        }
        array = root.optJSONArray("hotTags");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                hotTags.add(new TagItem(array.optJSONObject(i)));
            }
        }
        array = root.optJSONArray("themes");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                themes.add(new TopicItem(array.optJSONObject(i)));
            }
        }
        // Topics are parsed exactly like themes above, into TopicItem objects, but from their own
        // key and into their own list.
        array = root.optJSONArray("topics");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                topics.add(new TopicItem(array.optJSONObject(i)));
            }
        }
    }

    @Override
    public Type getItemType() {
        return Type.header;
    }

    public ArrayList<BannerItem> getBanners() {
        return banners;
    }

    public ArrayList<ClassifyItem> getClassifies() {
        return classifies;
    }

    public ArrayList<TagItem> getHotTags() {
        return hotTags;
    }

    public ArrayList<TopicItem> getThemes() {
        return themes;
    }

    /**
     * Returns the live list, not a copy; callers that change it change this header.
     */
    public List<TopicItem> getTopics() {
        return topics;
    }
}
