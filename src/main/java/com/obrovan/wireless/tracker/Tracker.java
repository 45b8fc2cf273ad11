package com.obrovan.wireless.tracker;

import android.content.Context;

import java.util.HashMap;

/**
 * Short forms of EventTracker: an event named at once, its properties added one by one, then sent.
 */
public class Tracker {

    public static Event newEvent(String name) {
        return new Event(name);
    }

    public static Event event(String name) {
        return new Event(name);
    }

    public static Event builder() {
        return new Event(null);
    }

    public static void track(Context context, String name) {
        EventTracker.trackEvent(context, name);
    }

    public static void trackEvent(String name) {
        EventTracker.trackEvent(name);
    }

    public static class Event {
        private String name;
        private final HashMap<String, String> params = new HashMap<>();

        Event(String name) {
            this.name = name;
        }

        public Event eventName(String name) {
            this.name = name;
            return this;
        }

        public Event addProperty(String key, String value) {
            params.put(key, value);
            return this;
        }

        public Event setContent(String content) {
            return addProperty("content", content);
        }

        public Event page(String page) {
            return addProperty("page", page);
        }

        public Event vendor(String vendor) {
            return addProperty("vendor", vendor);
        }

        public void send() {
            EventTracker.trackEventMap(name, params);
        }

        public void track() {
            send();
        }
    }
}
