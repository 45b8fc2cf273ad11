package com.obrovan.wireless.tracker;

import java.util.HashMap;

/**
 * An event of the ad screens: created by name, its properties put one by one, then sent.
 */
public class AnalysisTracker {

    private final String name;
    private final HashMap<String, String> params = new HashMap<>();

    private AnalysisTracker(String name) {
        this.name = name;
    }

    public static AnalysisTracker create(String name) {
        return new AnalysisTracker(name);
    }

    public AnalysisTracker put(String key, String value) {
        params.put(key, value);
        return this;
    }

    public AnalysisTracker platform(String platform) {
        return put("platform", platform);
    }

    public void send() {
        EventTracker.trackEventMap(name, params);
    }
}
