/*
 * Stores the app's day/night choice as the enum name under "theme" in the private "settings"
 * preferences, defaulting to DAY when nothing is stored. toggleTheme and setTheme write the new
 * name, post a ThemeChangedEvent on the EventBus and send "mainApps/tableWidgetThemeUpdate" on the
 * BusinessBus. Readers call getTheme each time, so they always see the stored value. A separate
 * boolean in the same preferences records whether the theme follows the system night mode, and
 * several methods simply forward to others.
 */
package com.sybevik.jianshu.common.base.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;

import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.common.rxjava.events.ThemeChangedEvent;

import jianshu.foundation.AppState;
import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.event.EventBus;

public class ThemeManager {
    public enum THEME {
        DAY,
        NIGHT
    }

    public static THEME toggleTheme(Context context) {
        // Without a context nothing is read or written, and DAY is returned even if NIGHT is
        // stored.
        if (context == null) {
            return THEME.DAY;
        }
        final SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String curTheme = sp.getString("theme", THEME.DAY.name());
        // valueOf throws IllegalArgumentException if the stored string is not exactly DAY or
        // NIGHT; the same holds in getTheme and setTheme.
        THEME newTheme = THEME.valueOf(curTheme) == THEME.DAY ? THEME.NIGHT : THEME.DAY;
        sp.edit().putString("theme", newTheme.name()).apply();
        // Unlike setTheme, this always posts, since a toggle always changes the value.
        EventBus.getInstance().post(new ThemeChangedEvent(newTheme));
        BusinessBus.post(context, "mainApps/tableWidgetThemeUpdate");
        return newTheme;
    }

    public static synchronized THEME getTheme() {
        SharedPreferences sp = AppState.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
        return THEME.valueOf(sp.getString("theme", THEME.DAY.name()));
    }

    public static boolean isNightTheme() {
        return getTheme() == THEME.NIGHT;
    }

    public static boolean isDayTheme() {
        return getTheme() == THEME.DAY;
    }

    /**
     * 是否跟随系统主题
     */
    public static boolean isSyncedWithSystemTheme() {
        SharedPreferences sp = AppContext.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
        return sp.getBoolean("synvToSystemThem", false);
    }

    /**
     * 设置是否跟随系统主题
     */
    public static void setSyncWithSystemTheme(boolean bool) {
        // Enabling on API 29 or later first aligns the theme with the system: uiMode masked by
        // UI_MODE_NIGHT_MASK equal to UI_MODE_NIGHT_YES gives NIGHT, and anything else gives DAY.
        // Disabling keeps the current theme.
        if (bool && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setTheme((AppContext.getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES ?
                    THEME.NIGHT : THEME.DAY);
        }
        SharedPreferences sp = AppContext.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
        sp.edit().putBoolean("synvToSystemThem", bool).apply();
    }

    public static void setTheme(THEME theme) {
        SharedPreferences sp = AppContext.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
        THEME oldTheme = THEME.valueOf(sp.getString("theme", THEME.DAY.name()));
        // No event or widget update is sent when the theme is unchanged, so listeners only hear
        // about real changes.
        if (oldTheme == theme) {
            return;
        }
        sp.edit().putString("theme", theme.name()).apply();
        EventBus.getInstance().post(new ThemeChangedEvent(theme));
        BusinessBus.post(AppContext.getContext(), "mainApps/tableWidgetThemeUpdate");
    }

    public static THEME switchDayNight(Context context) {
        return toggleTheme(context);
    }

    public static THEME getCurrentTheme() {
        return getTheme();
    }

    public static boolean isDayMode() {
        return isDayTheme();
    }

    public static void changeTheme(THEME theme) {
        setTheme(theme);
    }
}
