package com.obrovan.jshulib.analytics;

import android.content.Context;

import com.obrovan.wireless.tracker.EventTracker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Events of the home, follow and discovery tabs, handed on to EventTracker.
 */
public class TrackingHelper {

    private static final TrackingHelper INSTANCE = new TrackingHelper();

    public static TrackingHelper getInstance() {
        return INSTANCE;
    }

    public Event event(String name) {
        return new Event(name);
    }

    /** An event whose properties are gathered before it is sent. */
    public static class Event {
        private final String name;
        private final HashMap<String, String> params = new HashMap<>();

        Event(String name) {
            this.name = name;
        }

        public Event setUserId(Object userId) {
            params.put("user_id", String.valueOf(userId));
            return this;
        }

        public Event put(String key, String value) {
            params.put(key, value);
            return this;
        }

        public void send() {
            EventTracker.trackEventMap(name, params);
        }
    }

    public static List<String> buildParamKeys(String[] keys) { return Arrays.asList(keys); }
    public static List<String> buildParamValues(String[] values) { return Arrays.asList(values); }
    public static List<String> buildKeys(String[] keys) { return Arrays.asList(keys); }
    public static List<String> buildValues(String[] values) { return Arrays.asList(values); }

    public static void track(Context context, String event) {
        EventTracker.trackEvent(context, event);
    }

    public static void trackEvent(Context context, String event) {
        EventTracker.trackEvent(context, event);
    }

    public static void trackEvent(Context context, String event, List<String> keys, List<String> values) {
        EventTracker.trackContextListEvent(context, event, keys, values);
    }

    public static void trackEventWithParams(Context context, String event, List<String> keys, List<String> values) {
        EventTracker.trackContextListEvent(context, event, keys, values);
    }

    public static void trackEventWithValue(Context context, String event, String value) {
        EventTracker.trackEventWithParam(context, event, value);
    }

    public static void trackSearchEntry(Context context, String origin) {
        EventTracker.trackSearchClick(context, origin);
    }

    public static void trackClick(Context context, String origin) {
        EventTracker.trackSearchClick(context, origin);
    }
}
