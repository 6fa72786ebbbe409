package com.calvevan.lslx.model;

/**
 * A row of an activity list: an activity, or a user who joined a building.
 */
public interface ListItem {

    enum Type {
        activity, user
    }

    Type getItemType();
}
