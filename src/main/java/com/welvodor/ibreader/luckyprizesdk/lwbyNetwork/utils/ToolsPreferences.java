package com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.ApplicationData;

/**
 * The SDK's own preferences file.
 */
public class ToolsPreferences {
    private static final String NAME = "lucky_prize_sdk";

    private static SharedPreferences preferences() {
        return ApplicationData.globalContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getPreferences(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public static int getPreferences(String key, int defaultValue) {
        return preferences().getInt(key, defaultValue);
    }

    public static void setPreferences(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static void setPreferences(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }
}
