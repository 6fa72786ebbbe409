package com.calvevan.lslx.model;

/**
 * A row of the find feed: an activity card or the page header.
 */
public interface FeedItem {

    enum Type {
        act, header
    }

    Type getItemType();
}
