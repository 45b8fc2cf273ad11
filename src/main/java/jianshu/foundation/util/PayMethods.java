package jianshu.foundation.util;

import android.content.Context;

/**
 * The user's pay, reading and push settings under the names the screens use (stored where
 * SettingsUtil and SettingsPrefs keep them).
 */
public class PayMethods {

    public enum PayMethod {
        ALI_PAY, WX_WALLET, JIAN_SHU_BALANCE, JIAN_SHU_SHELL
    }

    public enum FontSize {
        SMALL, NORMAL, LARGER, LARGEST
    }

    public static ThemeConstants.ThemeEnum getTheme() {
        return ThemeUtil.getTheme();
    }

    public static ThemeConstants.ThemeEnum getCurrentTheme() {
        return ThemeUtil.getTheme();
    }

    public static ThemeConstants.ThemeEnum getThemeMode() {
        return ThemeUtil.getTheme();
    }

    public static FontSize getFontSize(Context context) {
        return FontSize.valueOf(SettingsUtil.getFontSize(context).name());
    }

    public static void putLong(Context context, String key, long value) {
        SettingsPrefs.setLong(context, key, value);
    }

    public static long getLong(Context context, String key) {
        return PreferenceUtils.getLong(context, key);
    }

    /**
     * Whether the system lets the app show notifications.
     */
    public static boolean isPushSupported(Context context) {
        return ScreenUtils.areNotificationsEnabled2();
    }

    public static boolean isPushEnabled(Context context) {
        return SettingsUtil.isMainPushingSwitch(context);
    }

    /**
     * The prompt to switch pushes on is wanted while the user hasn't turned it away.
     */
    public static boolean shouldShowPushPrompt(Context context) {
        return SettingsUtil.isRemindUserEnablePush(context);
    }

    public static boolean canShowPushDialog(Context context) {
        return SettingsUtil.isRemindUserEnablePush(context);
    }

    public static boolean isPushPromptShown(Context context) {
        return SettingsPrefs.getBoolean(context, "push_prompt_shown");
    }

    public static boolean isPushDialogShown(Context context) {
        return SettingsPrefs.getBoolean(context, "push_prompt_shown");
    }
}
