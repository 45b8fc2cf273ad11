package com.sybevik.jianshu.util;

import android.content.Context;

import java.util.Arrays;

/**
 * Usage events of the older screens. No analytics service is linked into this build, so each event
 * (its name and values) goes to the log.
 */
public class Analytics {

    private static final String TAG = "Analytics";

    private static void record(String event, Object... values) {
        LogUtil.d(TAG, event + " " + Arrays.deepToString(values));
    }

    // events named by the caller

    public static void trackEvent(Context context, String event, Object... values) {
        record(event, values);
    }

    public static void onEvent(Context context, String event, Object... values) {
        record(event, values);
    }

    public static void track(Context context, String event, Object... values) {
        record(event, values);
    }

    public static void logEvent(Context context, String event, Object... values) {
        record(event, values);
    }

    public static void recordEvent(Context context, String event, Object... values) {
        record(event, values);
    }

    public static void onEventWithLabel(Context context, String event, String label) {
        record(event, label);
    }

    public static void trackNamedEvent(Context context, String event, String label) {
        record(event, label);
    }

    public static void trackEventWithValue(Context context, String event, String label, int value) {
        record(event, label, value);
    }

    public static void onClickEvent(Context context, String event, String label) {
        record(event, label);
    }

    public static void trackTap(Context context, String event) {
        record(event);
    }

    // events of this class

    public static void recordPage(Context context, String page) {
        record("page", page);
    }

    public static void recordTabSwitch(Context context, int tab) {
        record("tab_switch", tab);
    }

    public static void trackEntry(Context context, String entry) {
        record("entry", entry);
    }

    public static void trackUserView(Context context, String from, String nickname) {
        record("view_user_page", from, nickname);
    }

    public static void trackFollow(Context context, String from, boolean follow) {
        record("follow", from, follow);
    }

    public static void onFollowEvent(Context context, String from, boolean follow) {
        record("follow", from, follow);
    }

    public static void trackAddShortcut(Context context, String from, String type) {
        record("add_shortcut", from, type);
    }

    public static void trackShortcutAdded(Context context, String from, String type) {
        record("add_shortcut", from, type);
    }

    public static void trackCreateCollection(Context context) {
        record("create_collection");
    }

    public static void trackReadDuration(Context context, Object article, long duration) {
        record("read_duration", article, duration);
    }

    public static void onNoteIncluded(Context context, String from) {
        record("note_included", from);
    }

    public static void onReplyComment(Context context, String type) {
        record("reply_comment", type);
    }

    public static void trackSelectedImages(Context context, int count) {
        record("select_images", count);
    }

    public static void trackSelection(Context context, int count) {
        record("select", count);
    }

    public static void onSearchEvent(Context context, String key, String from) {
        record("search", key, from);
    }

    public static void trackSignupMethod(Context context, String method) {
        record("signup", method);
    }

    public static void trackRegister(Context context, String method) {
        record("register", method);
    }

    public static void trackLogin(Context context, String method) {
        record("login", method);
    }

    public static void identify(Context context, Object user) {
        record("identify", user);
    }

    public static void setUserId(Context context, Object userId) {
        record("user_id", userId);
    }

    public static void trackError(Context context, String message) {
        record("error", message);
    }

    public static void reportError(Context context, String message) {
        record("error", message);
    }

    public static void onError(Context context, String message) {
        record("error", message);
    }
}
