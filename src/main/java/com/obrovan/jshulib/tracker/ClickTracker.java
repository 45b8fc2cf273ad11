package com.obrovan.jshulib.tracker;

import android.content.Context;

import com.obrovan.wireless.tracker.EventTracker;

import java.util.Arrays;

/**
 * Clicks on a user name inside text.
 */
public class ClickTracker {

    public static void track(Context context, String nickname, String origin) {
        EventTracker.trackContextListEvent(context, "click_user", Arrays.asList("nickname", "origin"), Arrays.asList(nickname, origin));
    }
}
