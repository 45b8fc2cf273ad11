/*
 * Stores key-value settings in the private SharedPreferences file named "settings". The
 * context-free methods use AppState.getContext(), and the deprecated overloads take a Context but
 * write the same file, so both sets share values. Writes use apply, so the in-memory value changes
 * at once and the disk write happens later. Missing keys read as "" for strings, false for
 * booleans and 0 for ints and longs unless a default is passed. Reading a key with a getter of a
 * different type than it was stored with throws ClassCastException.
 */
package jianshu.foundation.util;

import android.content.Context;

import jianshu.foundation.AppState;

public class SettingsPrefs {

    public static void setString(String key, String value) {
        // setString and putString below do the same write.
        AppState.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void putString(String key, String value) {
        AppState.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(String key, String defaultValue) {
        return AppState.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static void setBoolean(String key, boolean value) {
        AppState.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        // Delegates to the deprecated Context overload with the app context and a false default.
        return getBoolean(AppState.getContext(), key, false);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getBoolean(AppState.getContext(), key, defaultValue);
    }

    public static void setInt(String key, int value) {
        AppState.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static int getInt(String key) {
        // Unlike getString and getBoolean, this has no overload that takes a default; a missing
        // key reads as 0.
        return AppState.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void setLong(String key, long value) {
        AppState.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    public static long getLong(String key) {
        return AppState.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE).getLong(key, 0);
    }

    @Deprecated
    public static void setBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    @Deprecated
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    @Deprecated
    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    @Deprecated
    public static void setLong(Context context, String key, long value) {
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    /*
     * The same reads and writes under the numbered names other modules call.
     */
    public static boolean getBoolean3(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue);
    }

    public static boolean getBoolean4(String key) {
        return getBoolean(key);
    }

    public static boolean getFlag(String key) {
        return getBoolean(key);
    }

    public static String getString2(String key) {
        return getString(key);
    }

    public static String getString3(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public static void setString2(String key, String value) {
        setString(key, value);
    }

    public static int getInt2(String key) {
        return getInt(key);
    }

    public static long getLong3(String key) {
        return getLong(key);
    }

}
