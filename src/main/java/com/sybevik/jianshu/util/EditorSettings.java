package com.sybevik.jianshu.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings (reading theme, font size, writing mode, pushes, guides shown), kept in
 * shared preferences.
 */
public class EditorSettings {

    private static final String PREFS = "editor_settings";

    public enum WritingMode {
        RICH_TEXT, MARK_DOWN
    }

    public enum FontSize {
        SMALL, NORMAL, LARGE
    }

    public enum PayMethod {
        ALI_PAY, WX_WALLET, JIAN_SHU_BALANCE
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static boolean get(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    private static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private static <E extends Enum<E>> E getEnum(Context context, String key, Class<E> type, E def) {
        String name = prefs(context).getString(key, null);
        if (name != null) {
            for (E e : type.getEnumConstants()) {
                if (e.name().equals(name)) {
                    return e;
                }
            }
        }
        return def;
    }

    // reading theme and font

    public static ReadModeUtils.Theme getTheme(Context context) {
        return getEnum(context, "read_theme", ReadModeUtils.Theme.class, ReadModeUtils.Theme.DAY);
    }

    public static ReadModeUtils.Theme getThemeMode(Context context) {
        return getTheme(context);
    }

    public static ReadModeUtils.Theme getReadTheme(Context context) {
        return getTheme(context);
    }

    public static ReadModeUtils.Theme getReadModeTheme(Context context) {
        return getTheme(context);
    }

    public static ReadModeUtils.Theme getCurrentTheme(Context context) {
        return getTheme(context);
    }

    public static FontSize getFontSize(Context context) {
        return getEnum(context, "font_size", FontSize.class, FontSize.NORMAL);
    }

    // writing

    public static WritingMode getWritingMode(Context context) {
        return getEnum(context, "writing_mode", WritingMode.class, WritingMode.RICH_TEXT);
    }

    public static void setWritingMode(Context context, WritingMode mode) {
        prefs(context).edit().putString("writing_mode", mode.name()).apply();
    }

    // reading and cache

    public static boolean isNoPictureMode(Context context) {
        return get(context, "no_picture_mode", false);
    }

    public static void setNoPictureMode(boolean enabled, Context context) {
        put(context, "no_picture_mode", enabled);
    }

    public static boolean isCacheArticleEnabled(Context context) {
        return get(context, "cache_article", true);
    }

    public static void setCacheArticleEnabled(Context context, boolean enabled) {
        put(context, "cache_article", enabled);
    }

    // pushes and notifications

    public static boolean isArticlePushEnabled(Context context) {
        return !get(context, "default_push_disabled", false);
    }

    public static void setDefaultPushDisabled(Context context, boolean disabled) {
        put(context, "default_push_disabled", disabled);
    }

    public static boolean isSubscriptionPushEnabled(Context context) {
        return get(context, "subscription_push", true);
    }

    public static void setSubscriptionPushEnabled(Context context, boolean enabled) {
        put(context, "subscription_push", enabled);
    }

    public static boolean isDefaultSubscriptionPush(Context context) {
        return get(context, "default_subscription_push", true);
    }

    public static void setDefaultSubscriptionPush(Context context, boolean enabled) {
        put(context, "default_subscription_push", enabled);
    }

    public static boolean isNotificationEnabled(Context context) {
        return get(context, "notification", true);
    }

    public static void setNotificationEnabled(Context context, boolean enabled) {
        put(context, "notification", enabled);
    }

    public static boolean isSoundOn(Context context) {
        return get(context, "sound", true);
    }

    public static boolean isVibrateOn(Context context) {
        return get(context, "vibrate", true);
    }

    public static boolean isNoBotherMode(Context context) {
        return get(context, "no_bother", false);
    }

    // guides and tips shown once

    public static boolean isGuideShown(Context context) {
        return get(context, "guide_shown", false);
    }

    public static void setGuideShown(Context context, boolean shown) {
        put(context, "guide_shown", shown);
    }

    public static boolean isSubscribeTipShown(Context context) {
        return get(context, "subscribe_tip_shown", false);
    }

    public static void setSubscribeTipShown(Context context, boolean shown) {
        put(context, "subscribe_tip_shown", shown);
    }

    public static boolean isFollowGuideShown(Context context) {
        return get(context, "follow_guide_shown", false);
    }

    /** The follow guide is offered until it has been shown once. */
    public static boolean shouldShowFollowGuide(Context context) {
        return !isFollowGuideShown(context);
    }

    // debug

    public static boolean isDebugEnabled(Context context) {
        return get(context, "debug", false);
    }

    public static void setDebugEnabled(Context context, boolean enabled) {
        put(context, "debug", enabled);
        LogUtil.setDebug(enabled);
    }
}
