/*
 * Reads and writes user settings in SharedPreferences: push switches, the no-bother time window,
 * reminder styles, payment methods, writing mode, font size and image load mode. Most values go
 * through the private helpers into the "settings" file, while font size and image load mode use
 * the default preferences file. Each getter supplies its own default when a key is unset, and
 * those defaults differ from key to key. Enums are kept by name, except the writing mode, which is
 * kept by ordinal, so renaming or reordering constants changes how stored values read back.
 * isInForbidTime combines the no-bother flag with the four stored window values to test the
 * current time.
 */
package jianshu.foundation.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import java.util.Calendar;

import jianshu.foundation.AppState;

public class SettingsUtil {
    /**
     * Stored by name(); a stored name that no longer matches a constant makes valueOf throw in the
     * getters.
     */
    public static enum PAY_METHOD {
        ALI_PAY, WX_WALLET, JIAN_SHU_BALANCE, JIAN_SHU_SHELL;
    }

    /**
     * Stored by ordinal, so inserting or reordering constants changes what existing stored values
     * mean.
     */
    public static enum WRITTINGMODE {
        RICH_TEXT, MARK_DOWN
    }

    /**
     * Stored by name in the default preferences file, not in the "settings" file.
     */
    public static enum FONT_SIZE {
        SMALL, NORMAL, LARGER, LARGEST
    }

    private static final String IS_FOLLOWING_USER_REMIND = "is_following_user_remind";

    private static final String KEY_FONT_SIZE = "font_size";
    private static final String KEY_REMIND_BY_SHAKE = "KEY_REMIND_BY_SHAKE";
    private static final String KEY_REMIND_BY_VOICE = "KEY_REMIND_BY_VOICE";
    private static final String KEY_PAY_METHOD = "KEY_PAY_METHOD";
    private static final String KEY_WRITTING_MODE = "KEY_WRITTING_MODE";
    private static final String KEY__REMIND_USER_ENABLE_PUSH = "KEY__REMIND_USER_ENABLE_PUSH";

    /*
    * 收藏类通知开关。
    * 定义为boolean:打开true，关闭false。
    * */
    private static final String COLLECTION_PUSH_ENABLE = "collection_push_enable";
    /**
     * File name used by every private helper below.
     */
    private static final String SETTING_PREF = "settings";
    private static final String KEY_USER_WEIBO_NAME = "key_user_weibo_name";

    private static final String KEY_PAY_METHOD_OF_CHARGE = "KEY_PAY_METHOD_OF_CHARGE";
    private static final String KEY_FORBID_START_HOUR = "FORBID_START_HOUR";
    private static final String KEY_FORBID_START_MIN = "FORBID_START_MIN";
    private static final String KEY_FORBID_END_HOUR = "KEY_FORBID_END_HOUR";
    private static final String KEY_FORBID_END_MIN = "KEY_FORBID_END_MIN";
    private static final String KEY_NO_BOTHER = "KEY_NO_BOTHER";

    /* 全局推送总开关 */
    private static final String MAIN_PUSHING_SWITCH = "main_pushing_switcher";
    private static final String OPEN_PUSHING_DEFAULT = "open_pushing_default";

    private static final String KEY_IS_OPEN_EVENT_TOAST = "key_is_open_event_toast";

    /**
     * 是否设置关注用户时候提醒用户
     */
    public static void setFollowingUserRemind(Context context, boolean isRemind) {
        putBooleanSetting(context, IS_FOLLOWING_USER_REMIND, isRemind);
    }


    /**
     * Off until set.
     */
    public static boolean isOpenEventToast(Context context) {
        return getBooleanSetting(context, KEY_IS_OPEN_EVENT_TOAST, false);
    }

    public static void setOpenEventToast(Context context, boolean isOpen) {
        putBooleanSetting(context, KEY_IS_OPEN_EVENT_TOAST, isOpen);
    }

    public static void setUserWeiboName(Context context, String userNaem) {
        putStringSetting(context, KEY_USER_WEIBO_NAME, userNaem);
    }

    public static String getUserWeiboName(Context context) {
        return getStringSettingOrEmpty(context, KEY_USER_WEIBO_NAME);
    }

    public static void setCollectionPushEnabled(Context context, boolean isEnable) {
        putBooleanSetting(context, COLLECTION_PUSH_ENABLE, isEnable);
    }

    public static boolean isCollectionPushEnabled(Context context) {
        return getBooleanSettingOrFalse(context, COLLECTION_PUSH_ENABLE);
    }

    public static void setRemindUserEnablePush(Context context, boolean isEnable) {
        putBooleanSetting(context, KEY__REMIND_USER_ENABLE_PUSH, isEnable);
    }

    public static boolean isRemindUserEnablePush(Context context) {
        // Defaults to true, so the push reminder counts as wanted until it is turned off.
        return getBooleanSetting(context, KEY__REMIND_USER_ENABLE_PUSH, true);
    }

    /***
     * 主页面的全局推送的总开关 true -- 开启 ,false --关闭。默认认为是打开的。
     */
    public static void setMainPushingSwitch(Context context, boolean isMainSwitcher) {
        putBooleanSetting(context, MAIN_PUSHING_SWITCH, isMainSwitcher);
    }

    public static boolean isMainPushingSwitch(Context context) {
        // Defaults to on when never set.
        return getBooleanSetting(context, MAIN_PUSHING_SWITCH, true);
    }

    /***
     * 默认认为是关闭的。
     */
    public static void setOpenPushingDefault(Context context, boolean isOpenPushingDefault) {
        putBooleanSetting(context, OPEN_PUSHING_DEFAULT, isOpenPushingDefault);
    }

    public static boolean isOpenPushingDefault(Context context) {
        // Defaults to off when never set.
        return getBooleanSetting(context, OPEN_PUSHING_DEFAULT, false);
    }

    public static void setFontSize(Context context, FONT_SIZE fontSize) {
        // Writes to the default preferences file, so getFontSize must read from that same file.
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
        editor.putString(KEY_FONT_SIZE, fontSize.name()).apply();
    }

    public static FONT_SIZE getFontSize(Context context) {
        // An unset key gives NORMAL; a stored string that is not a constant name throws
        // IllegalArgumentException.
        return FONT_SIZE.valueOf(PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString(KEY_FONT_SIZE, FONT_SIZE.NORMAL.name()));
    }

    public static void setForbidStartHour(Context context, int hour) {
        putIntSetting(context, KEY_FORBID_START_HOUR, hour);
    }

    public static int getForbidStartHour(Context context) {
        // Unset start hour reads as -1, while the other three window values read as 0;
        // isInForbidTime passes the value to Calendar.set unchanged.
        return getIntSetting(context, KEY_FORBID_START_HOUR, -1);
    }

    public static void setForbidStartMinute(Context context, int min) {
        putIntSetting(context, KEY_FORBID_START_MIN, min);
    }

    public static int getForbidStartMinute(Context context) {
        return getIntSettingOrZero(context, KEY_FORBID_START_MIN);
    }

    public static void setForbidEndHour(Context context, int hour) {
        putIntSetting(context, KEY_FORBID_END_HOUR, hour);
    }

    public static int getForbidEndHour(Context context) {
        return getIntSettingOrZero(context, KEY_FORBID_END_HOUR);
    }

    public static void setForbidEndMinute(Context context, int min) {
        putIntSetting(context, KEY_FORBID_END_MIN, min);
    }

    public static int getForbidEndMinute(Context context) {
        return getIntSettingOrZero(context, KEY_FORBID_END_MIN);
    }

    public static void setNoBother(Context context, boolean isForbid) {
        putBooleanSetting(context, KEY_NO_BOTHER, isForbid);
    }

    public static boolean isNoBother(Context context) {
        return getBooleanSettingOrFalse(context, KEY_NO_BOTHER);
    }

    public static void setRemindByVoice(Context context, boolean isByVoice) {
        putBooleanSetting(context, KEY_REMIND_BY_VOICE, isByVoice);
    }

    public static boolean isRemindByVoice(Context context) {
        return getBooleanSetting(context, KEY_REMIND_BY_VOICE, true);
    }

    public static void setRemindByShake(Context context, boolean isByShake) {
        putBooleanSetting(context, KEY_REMIND_BY_SHAKE, isByShake);

    }

    public static boolean isRemindByShake(Context context) {
        return getBooleanSetting(context, KEY_REMIND_BY_SHAKE, true);
    }

    public static void setPayMethod(Context context, PAY_METHOD payMethod) {
        putStringSetting(context, KEY_PAY_METHOD, payMethod.name());
    }

    public static PAY_METHOD getPayMethod(Context context) {
        String defaultMethod = PAY_METHOD.ALI_PAY.name();
        // An unset key reads as ALI_PAY.
        String method = getStringSetting(context, KEY_PAY_METHOD, defaultMethod);

        try {
            //注意：彻底不显示并错误屏蔽微信钱包功能
            if (method.equals(PAY_METHOD.WX_WALLET.name())) {
                // A stored WX_WALLET is always answered with ALI_PAY.
                return PAY_METHOD.valueOf(defaultMethod);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This valueOf is outside the try, so an unknown stored name throws to the caller.
        return PAY_METHOD.valueOf(method);
    }

    public static void setPayMethodOfCharge(Context context, PAY_METHOD payMethod) {
        putStringSetting(context, KEY_PAY_METHOD_OF_CHARGE, payMethod.name());
    }

    public static PAY_METHOD getPayMethodOfCharge(Context context) {
        String defaultMethod = PAY_METHOD.ALI_PAY.name();
        String method = getStringSetting(context, KEY_PAY_METHOD_OF_CHARGE, defaultMethod);

        try {
            //注意：彻底不显示并错误屏蔽微信钱包功能
            if (method.equals(PAY_METHOD.WX_WALLET.name())) {
                // Same substitution as getPayMethod, for the separate recharge key.
                return PAY_METHOD.valueOf(defaultMethod);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return PAY_METHOD.valueOf(method);
    }

    public static void setWrittingMode(Context context, WRITTINGMODE writtingMode) {
        // ordinal() makes RICH_TEXT 0 and MARK_DOWN 1.
        putIntSetting(context, KEY_WRITTING_MODE, writtingMode.ordinal());
    }

    public static WRITTINGMODE getWrittingMode(Context context) {
        int orginal = getIntSetting(context, KEY_WRITTING_MODE, -1);
        // An unset key (-1) or an out-of-range value falls back to RICH_TEXT: a stored 1 gives
        // MARK_DOWN, a stored 2 gives RICH_TEXT.
        if (orginal < 0 || orginal >= WRITTINGMODE.values().length) {
            return WRITTINGMODE.RICH_TEXT;
        }
        return WRITTINGMODE.values()[orginal];
    }


    //当前时间是否处于免打扰时段
    public static boolean isInForbidTime(Context context) {
        // With no-bother off the stored window is ignored.
        if (!isNoBother(context)) {
            return false;
        }

        int startHour = getForbidStartHour(context);
        int startMin = getForbidStartMinute(context);

        int endHour = getForbidEndHour(context);
        int endMin = getForbidEndMinute(context);

        // Only hour and minute are set below, so start and end keep the seconds and milliseconds
        // of the moment each Calendar was created.
        Calendar current = Calendar.getInstance();

        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, startHour);
        start.set(Calendar.MINUTE, startMin);

        Calendar end = Calendar.getInstance();
        end.set(Calendar.HOUR_OF_DAY, endHour);
        end.set(Calendar.MINUTE, endMin);

        // A window that ends at or before its start ends on the next day. Example: 22:00 to 07:00
        // becomes today 22:00 to tomorrow 07:00, so 23:30 matches; up to today's 07:00 it becomes
        // yesterday 22:00 to today 07:00, so 05:00 matches. Equal times give a full 24
        // hours.
        if (start.compareTo(end) >= 0) {
            if (current.compareTo(end) <= 0) {
                start.add(Calendar.DAY_OF_MONTH, -1);
            } else {
                end.add(Calendar.DAY_OF_MONTH, 1);
            }
        }

        // Both ends are inclusive: with 22:00 to 07:00, both exactly 22:00 and exactly 07:00 count
        // as inside.
        return current.compareTo(start) >= 0 && end.compareTo(current) >= 0;
    }

    public static void setImgLoadMode(boolean isHighMode) {
        // Uses the default preferences file and the application context, so no Context argument is
        // needed.
        Editor editor = PreferenceManager.getDefaultSharedPreferences(AppState.getContext()).edit();
        editor.putBoolean("img_load_mode", isHighMode).apply();
    }

    public static boolean isImgLoadMode() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppState.getContext());
        // Defaults to true when never set.
        return preferences.getBoolean("img_load_mode", true);
    }

    private static void putBooleanSetting(Context context, String key, boolean value) {
        // Writes through AppState.getContext() rather than the passed context; both resolve to the
        // same "settings" file within the app.
        Editor editor = AppState.getContext().getSharedPreferences(SETTING_PREF, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value).apply();
    }

    private static boolean getBooleanSetting(Context context, String key, boolean defaultValue) {
        // Reads use the passed context, opening the same "settings" file the setters write.
        SharedPreferences preferences = context.getSharedPreferences(SETTING_PREF, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultValue);
    }


    private static boolean getBooleanSettingOrFalse(Context context, String key) {
        return getBooleanSetting(context, key, false);
    }

    private static void putIntSetting(Context context, String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences(SETTING_PREF, Context.MODE_PRIVATE);
        preferences.edit().putInt(key, value).apply();
    }

    private static int getIntSetting(Context context, String key, int defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(SETTING_PREF, Context.MODE_PRIVATE);
        return preferences.getInt(key, defaultValue);
    }

    private static int getIntSettingOrZero(Context context, String key) {
        return getIntSetting(context, key, 0);
    }

    private static void putStringSetting(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(SETTING_PREF, Context.MODE_PRIVATE);
        preferences.edit().putString(key, value).apply();
    }

    private static String getStringSetting(Context context, String key, String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(SETTING_PREF, Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    private static String getStringSettingOrEmpty(Context context, String key) {
        return getStringSetting(context, key, "");
    }

    /*
     * The same settings under the names other modules call.
     */
    public static boolean isNoBotherEnabled(Context context) {
        return isNoBother(context);
    }

    public static void setNoBotherEnabled(Context context, boolean enabled) {
        setNoBother(context, enabled);
    }

    public static int getNoBotherStartHour(Context context) {
        return getForbidStartHour(context);
    }

    public static void setNoBotherStartHour(Context context, int hour) {
        setForbidStartHour(context, hour);
    }

    public static int getNoBotherStartMinute(Context context) {
        return getForbidStartMinute(context);
    }

    public static void setNoBotherStartMinute(Context context, int min) {
        setForbidStartMinute(context, min);
    }

    public static int getNoBotherEndHour(Context context) {
        return getForbidEndHour(context);
    }

    public static void setNoBotherEndHour(Context context, int hour) {
        setForbidEndHour(context, hour);
    }

    public static int getNoBotherEndMinute(Context context) {
        return getForbidEndMinute(context);
    }

    public static void setNoBotherEndMinute(Context context, int min) {
        setForbidEndMinute(context, min);
    }

    /**
     * These return the no-bother window values, read from the same keys.
     */
    public static int getPushStartHour(Context context) {
        return getForbidStartHour(context);
    }

    public static int getPushStartMinute(Context context) {
        return getForbidStartMinute(context);
    }

    public static int getPushEndHour(Context context) {
        return getForbidEndHour(context);
    }

    public static int getPushEndMinute(Context context) {
        return getForbidEndMinute(context);
    }

    public static boolean isRemindByVoiceEnabled(Context context) {
        return isRemindByVoice(context);
    }

    public static void setRemindByVoiceEnabled(Context context, boolean enabled) {
        setRemindByVoice(context, enabled);
    }

    public static boolean isRemindByVibrateEnabled(Context context) {
        return isRemindByShake(context);
    }

    public static void setRemindByVibrateEnabled(Context context, boolean enabled) {
        setRemindByShake(context, enabled);
    }

    public static boolean isDefaultSubscriptionPushOn(Context context) {
        return isOpenPushingDefault(context);
    }

    public static void setDefaultSubscriptionPushOn(Context context, boolean on) {
        setOpenPushingDefault(context, on);
    }

    public static void setDefaultSubscriptionPushClosed(Context context, boolean closed) {
        // Inverted before storing: closed true saves false.
        setOpenPushingDefault(context, !closed);
    }

    public static boolean isSubscriptionPushOn(Context context) {
        // This flag is kept by AppPreferences, not in the "settings" file.
        return AppPreferences.isSubscriptionPushEnabled(context);
    }

    public static void setSubscriptionPushOn(Context context, boolean on) {
        AppPreferences.setSubscriptionPushEnabled(context, on);
    }

    public static boolean isPushEnabled(Context context) {
        return isMainPushingSwitch(context);
    }

    public static boolean isNotificationEnabled(Context context) {
        // Both notification checks ignore the context and give the same result.
        return ScreenUtils.areNotificationsEnabled2();
    }

    public static boolean isSystemNotificationEnabled(Context context) {
        return ScreenUtils.areNotificationsEnabled2();
    }

    public static void saveWeiboNickname(Context context, String name) {
        setUserWeiboName(context, name);
    }

    public static boolean isSubscribePushGuideShown(Context context) {
        // Key given inline; any other reader must use the same literal.
        return getBooleanSettingOrFalse(context, "subscribe_push_guide_shown");
    }

    public static void setSubscribePushGuideShown(Context context, boolean shown) {
        putBooleanSetting(context, "subscribe_push_guide_shown", shown);
    }

    /**
     * The reminder to switch pushes on is wanted until the user turns it away
     * (setRemindUserEnablePush(false)); after that it counts as shown and muted.
     */
    public static boolean isPushReminderEnabled(Context context) {
        return isRemindUserEnablePush(context);
    }

    public static boolean isPushReminderShown(Context context) {
        // These four all read the one reminder flag inverted, so they change together when
        // setRemindUserEnablePush is called.
        return !isRemindUserEnablePush(context);
    }

    public static boolean hasShownPushReminder(Context context) {
        return !isRemindUserEnablePush(context);
    }

    public static boolean isPushReminderMuted(Context context) {
        return !isRemindUserEnablePush(context);
    }

    public static boolean isFollowPushIntroShown(Context context) {
        return !isRemindUserEnablePush(context);
    }
}
