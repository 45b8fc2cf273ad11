package com.obrovan.jshulib.statistics;

import android.content.Context;

import com.obrovan.wireless.tracker.EventTracker;

import java.util.Arrays;

/**
 * Clicks on the items of the flow's first- and second-level menus.
 */
public class ClickTracker {

    public static void trackFirstLevelClick(Context context, String title, String type) {
        EventTracker.trackContextListEvent(context, "click_flow_first_menu", Arrays.asList("title", "type"), Arrays.asList(title, type));
    }

    public static void trackSecondLevelClick(Context context, String title, String type) {
        EventTracker.trackContextListEvent(context, "click_flow_second_menu", Arrays.asList("title", "type"), Arrays.asList(title, type));
    }
}
