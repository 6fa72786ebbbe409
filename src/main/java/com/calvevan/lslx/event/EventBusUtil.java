package com.calvevan.lslx.event;

import org.greenrobot.eventbus.EventBus;

/**
 * Every call goes to the one default bus, so all callers share registrations and posts.
 */
public class EventBusUtil {
    public static void register(Object object) {
        EventBus.getDefault().a(object);
    }

    public static void post(Object target) {
        EventBus.getDefault().c(target);
    }

    public static void postSticky(BusEvent event) {
        EventBus.getDefault().d(event);
    }

    public static void removeSticky(BusEvent eventToRemove) {
        EventBus.getDefault().f(eventToRemove);
    }
}
