package jianshu.foundation.util;

import android.content.Context;

import jianshu.foundation.AppState;

/**
 * Switches for testing, kept apart from the user's settings in the "debug" preferences.
 */
public class DebugPreferences {

    public static void putBoolean(String key, boolean value) {
        AppState.getContext().getSharedPreferences("debug", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
