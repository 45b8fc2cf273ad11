package jianshu.foundation.util;

import android.content.Context;

/**
 * The user's settings under the names the screens use; they are stored where SettingsUtil and
 * SettingsPrefs keep them.
 */
public class AppPreferences {

    public enum PayMethod {
        ALI_PAY, WX_WALLET, JIAN_SHU_BALANCE, JIAN_SHU_SHELL
    }

    public enum WritingMode {
        RICH_TEXT, MARK_DOWN
    }

    public enum FontSize {
        SMALL, NORMAL, LARGER, LARGEST
    }

    public static Theme.ThemeMode getThemeMode() {
        return Theme.ThemeMode.valueOf(Theme.current());
    }

    public static Theme.ThemeMode getTheme() {
        return getThemeMode();
    }

    public static FontSize getFontSize(Context context) {
        return FontSize.valueOf(SettingsUtil.getFontSize(context).name());
    }

    public static WritingMode getWritingMode(Context context) {
        return WritingMode.valueOf(SettingsUtil.getWrittingMode(context).name());
    }

    public static void setWritingMode(Context context, WritingMode mode) {
        SettingsUtil.setWrittingMode(context, SettingsUtil.WRITTINGMODE.valueOf(mode.name()));
    }

    public static void setSubscriptionPushEnabled(Context context, boolean enabled) {
        SettingsPrefs.setBoolean(context, "enable_subscription_push", enabled);
    }

    public static boolean isSubscriptionPushEnabled(Context context) {
        return SettingsPrefs.getBoolean(context, "enable_subscription_push");
    }

    public static void setDefaultSubscriptionPush(Context context, boolean open) {
        SettingsUtil.setOpenPushingDefault(context, open);
    }

    public static void setDefaultSubscriptionPushOpen(Context context, boolean open) {
        SettingsUtil.setOpenPushingDefault(context, open);
    }

    public static void setDefaultSubscriptionPushClosed(Context context, boolean closed) {
        SettingsUtil.setOpenPushingDefault(context, !closed);
    }

    public static boolean isDefaultSubscriptionPushOpen(Context context) {
        return SettingsUtil.isOpenPushingDefault(context);
    }

    public static void setMainPushEnabled(Context context, boolean enabled) {
        SettingsUtil.setMainPushingSwitch(context, enabled);
    }

    public static boolean isMainPushEnabled(Context context) {
        return SettingsUtil.isMainPushingSwitch(context);
    }

    public static boolean isPushEnabled(Context context) {
        return SettingsUtil.isMainPushingSwitch(context);
    }

    public static boolean isPushOpen(Context context) {
        return SettingsUtil.isMainPushingSwitch(context);
    }

    /**
     * Whether the system lets the app show notifications.
     */
    public static boolean isNotificationEnabled(Context context) {
        return ScreenUtils.areNotificationsEnabled2();
    }

    public static void setShowEnablePushPrompt(Context context, boolean show) {
        SettingsUtil.setRemindUserEnablePush(context, show);
    }

    public static void setImageLoadSwitchOn(boolean on) {
        SettingsUtil.setImgLoadMode(on);
    }

    public static void setVisualTrackingEnabled(Context context, boolean enabled) {
        SettingsPrefs.setBoolean(context, "visual_tracking_enabled", enabled);
    }

    public static void putLong(Context context, String key, long value) {
        SettingsPrefs.setLong(context, key, value);
    }

    public static long getLong(Context context, String key) {
        return PreferenceUtils.getLong(context, key);
    }

    public static boolean isImageLoadSwitchOn() {
        return SettingsUtil.isImgLoadMode();
    }

    public static boolean isVisualTrackingEnabled(Context context) {
        return SettingsPrefs.getBoolean(context, "visual_tracking_enabled");
    }
}
