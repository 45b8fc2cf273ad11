package com.sybevik.jianshu.common.util;

import android.content.Context;

import com.sybevik.jianshu.common.base.theme.ThemeManager;

import jianshu.foundation.util.SettingsUtil;

/**
 * Push notification settings (do-not-disturb period, sound, vibration) under the names the push
 * receivers call; the values are those of SettingsUtil.
 */
public class NotificationSettings extends SettingsUtil {

    public static boolean isNoBotherSet(Context context) {
        return isNoBotherEnabled(context);
    }

    public static boolean isNoBotherModeOn(Context context) {
        return isNoBotherEnabled(context) && isInForbidTime(context);
    }

    /**
     * Inside the do-not-disturb period now
     */
    public static boolean isQuietModeOn(Context context) {
        return isNoBotherModeOn(context);
    }

    public static boolean isSoundOn(Context context) {
        return isRemindByVoiceEnabled(context);
    }

    public static boolean isVoiceEnabled(Context context) {
        return isRemindByVoiceEnabled(context);
    }

    public static boolean isVibrateOn(Context context) {
        return isRemindByVibrateEnabled(context);
    }

    public static boolean isShakeEnabled(Context context) {
        return isRemindByShake(context);
    }

    public static AppSettings.ThemeMode getThemeMode(Context context) {
        return ThemeManager.isNightTheme() ? AppSettings.ThemeMode.NIGHT : AppSettings.ThemeMode.DAY;
    }
}
