package jianshu.foundation.util;

import android.content.Context;

/**
 * Values in the "settings" preferences (see SettingsPrefs).
 */
public class PreferenceUtils {

    public static boolean getBoolean(String key, boolean defaultValue) {
        return SettingsPrefs.getBoolean(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return SettingsPrefs.getBoolean(context, key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        SettingsPrefs.setBoolean(key, value);
    }

    public static long getLong(Context context, String key) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getLong(key, 0);
    }
}
