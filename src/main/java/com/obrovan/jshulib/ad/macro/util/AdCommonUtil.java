/*
 * Static helpers for ad code: a local timestamp string, a random id without hyphens, a tracking
 * id, and a daily show gate. The tracking id joins the SDK version, the app version name and the
 * channel prefix. isAllowedToShow keeps its state in SettingsPrefs under two keys derived from the
 * caller's name: the day's first time and a count. It resets the count whenever the stored time is
 * not today. The id builders print errors and return empty strings.
 */
package com.obrovan.jshulib.ad.macro.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import jianshu.foundation.AppState;
import jianshu.foundation.util.ChannelUtil;
import jianshu.foundation.util.DateFormatUtil;
import jianshu.foundation.util.SettingsPrefs;

public class AdCommonUtil {
    /**
     * Public and non-final; it is the first segment of every tracking id.
     */
    public static String sdkVersion = "106";

    public static String formatNow() {
        Date date = new Date();
        // A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe.
        // It uses the default locale and time zone and yields a 19-character date and 24-hour
        // time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateFormat.format(date);
    }

    @NonNull
    public static String randomId() {
        try {
            // The 36-character UUID loses its four hyphens, leaving 32 hex characters.
            return UUID.randomUUID().toString().replace("-", "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String buildTrackingId() {
        try {
            String appVersion = getAppVersionName();
            String channel = ChannelUtil.getChannel();
            // Keeps only the part before the first underscore, so channel "abc_01" yields "abc"
            // and a tracking id like "106.<version>.abc"; channels without an underscore are used
            // whole.
            if ((!TextUtils.isEmpty(channel)) && (channel.contains("_"))) {
                channel = channel.substring(0, channel.indexOf("_"));
            }
            return sdkVersion + "." + appVersion + "." + channel;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns "" when the package lookup fails with NameNotFoundException.
     */
    public static String getAppVersionName() {
        String versionName = "";
        PackageInfo pi = null;
        try {
            pi = AppState.getContext().getPackageManager()
                    .getPackageInfo(AppState.getContext().getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * probability is a percentage: num is uniform over 1..100, so 30 allows about 30% of calls, 0
     * or less never allows and 100 or more always allows while the count is below
     * maxTimesADayShow. This method only reads and resets the count; it never raises it.
     */
    public static boolean isAllowedToShow(int probability, int maxTimesADayShow, String adTimesName) {
        boolean isAllowed = false;
        long preTime = SettingsPrefs.getLong3(adTimesName);
        boolean sameDay = DateFormatUtil.isToday(preTime);
        // When no time is stored or the stored time is from another day, the current time is
        // recorded and the count is zeroed, which starts a new daily window.
        if (preTime <= 0 || !sameDay) {
            SettingsPrefs.setLong(adTimesName, System.currentTimeMillis());
            SettingsPrefs.setInt(adTimesName + "_time", 0);
        }
        int show_time = SettingsPrefs.getInt2(adTimesName + "_time");
        int num = new Random().nextInt(100) + 1;
        if (show_time >= maxTimesADayShow) {
            isAllowed = false;
        } else if (num <= probability) {
            isAllowed = true;
        }
        return isAllowed;
    }
}
