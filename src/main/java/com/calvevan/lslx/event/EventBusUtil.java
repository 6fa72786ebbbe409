/*
 * Static wrappers over the default EventBus instance, so every caller shares one bus.
 */
package com.calvevan.lslx.event;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtil {
    public static void register(Object object) {
        EventBus.getDefault().register(object);
    }

    public static void unregister(Object object) {
        EventBus.getDefault().unregister(object);
    }

    public static void post(Object target) {
        EventBus.getDefault().post(target);
    }

    /**
     * EventBus keeps the latest sticky event per class, so each new sticky BusEvent replaces the
     * previous one.
     */
    public static void postSticky(BusEvent event) {
        EventBus.getDefault().postSticky(event);
    }

    public static void removeSticky(BusEvent eventToRemove) {
        EventBus.getDefault().removeStickyEvent(eventToRemove);
    }
}
