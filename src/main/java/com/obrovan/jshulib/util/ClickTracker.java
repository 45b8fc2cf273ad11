package com.obrovan.jshulib.util;

import android.content.Context;

import com.obrovan.wireless.tracker.EventTracker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Events of the home page, handed on to EventTracker.
 */
public class ClickTracker {

    private static final ClickTracker INSTANCE = new ClickTracker();

    public static ClickTracker getInstance() {
        return INSTANCE;
    }

    public Event newEvent(String name) {
        return new Event(name);
    }

    /** An event whose properties are gathered before it is sent. */
    public static class Event {
        private final String name;
        private final HashMap<String, String> params = new HashMap<>();

        Event(String name) {
            this.name = name;
        }

        public Event addParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        public void send() {
            EventTracker.trackEventMap(name, params);
        }
    }

    public static List<String> toKeys(String[] keys) { return Arrays.asList(keys); }
    public static List<String> toValues(String[] values) { return Arrays.asList(values); }

    public static void trackEvent(String event, List<String> keys, List<String> values) {
        EventTracker.trackListEvent(event, keys, values);
    }

    public static void trackFlowEvent(Context context, String event, List<String> keys, List<String> values) {
        EventTracker.trackContextListEvent(context, event, keys, values);
    }

    public static void trackPageView(Context context, String origin) {
        EventTracker.trackSearchClick(context, origin);
    }
}
