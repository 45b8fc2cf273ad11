package jianshu.foundation.util;

import android.content.Context;

/**
 * The user's settings under the names the screens use (stored where SettingsUtil and
 * SettingsPrefs keep them).
 */
public class Preferences {

    public enum PayMethod {
        ALI_PAY, WX_WALLET, JIAN_SHU_BALANCE, JIAN_SHU_SHELL
    }

    public static boolean isNoBotherSet(Context context) {
        return SettingsUtil.isNoBother(context);
    }

    public static int getSetStartHour(Context context) {
        return SettingsUtil.getForbidStartHour(context);
    }

    public static int getSetStartMinute(Context context) {
        return SettingsUtil.getForbidStartMinute(context);
    }

    public static int getSetEndHour(Context context) {
        return SettingsUtil.getForbidEndHour(context);
    }

    public static int getSetEndMinute(Context context) {
        return SettingsUtil.getForbidEndMinute(context);
    }

    public static boolean isVoiceEnabled(Context context) {
        return SettingsUtil.isRemindByVoice(context);
    }

    public static boolean isShakeEnabled(Context context) {
        return SettingsUtil.isRemindByShake(context);
    }

    public static boolean isPushEnabled(Context context) {
        return SettingsUtil.isMainPushingSwitch(context);
    }

    public static boolean isPushPromptDismissed(Context context) {
        return !SettingsUtil.isRemindUserEnablePush(context);
    }

    public static boolean isMiPushTypeSynced(Context context) {
        return SettingsPrefs.getBoolean(context, "mi_push_type_synced");
    }

    public static boolean isUseOriginalPreferred() {
        return SettingsPrefs.getBoolean("use_original_image");
    }

    public static ThemeSettings.ThemeMode getThemeMode(Context context) {
        return ThemeSettings.ThemeMode.valueOf(Theme.current());
    }

    public static Theme.Mode getReadMode(Context context) {
        return Theme.Mode.valueOf(Theme.current());
    }

    /**
     * 0 mobile, 1 Wi-Fi, -1 no network.
     */
    public static int getNetworkState() {
        return NetworkUtil.getNetworkType();
    }
}
