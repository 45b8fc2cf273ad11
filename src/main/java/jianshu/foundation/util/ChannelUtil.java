/*
 * Resolves the distribution channel name in three tiers: an in-memory static, then a
 * SharedPreferences copy valid only for the current version code, then the channel read from the
 * installed package. A value read from the package is saved with the version code so later
 * launches skip that read; if every tier is empty "Unknown" is used for this process only. Every
 * result has any "_mlogo" suffix removed.
 */
package jianshu.foundation.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.leon.channel.helper.ChannelReaderUtil;

import jianshu.foundation.AppState;

public class ChannelUtil {
    private static String cachedChannel;

    public static String getChannel() {
        return resolveChannel("Unknown");
    }

    private static String stripMlogoSuffix(String channelName) {
        if (!TextUtils.isEmpty(channelName)) {
            // lastIndexOf cuts at the final match and drops all that follows it: "abc_mlogo" and
            // "abc_mlogo_x" both become "abc".
            int index = channelName.lastIndexOf("_mlogo");
            if (index != -1) {
                channelName = channelName.substring(0, index);
            }
        }
        return channelName;
    }

    private static void saveChannelCache(String channel) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppState.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("local_channel_cache", channel);
        // The version code is saved next to the channel so getCachedChannel can reject the copy
        // after an app update.
        editor.putInt("cztchannel_version", ScreenUtils.getVersionCode());
        editor.apply();
    }

    public static boolean isHuawei() {
        return "huawei".equals(getChannel());
    }

    private static String resolveChannel(String defaultValue) {
        if (TextUtils.isEmpty(cachedChannel)) {
            cachedChannel = getCachedChannel();
            if (TextUtils.isEmpty(cachedChannel)) {
                cachedChannel = readChannelFromPackage();
                if (TextUtils.isEmpty(cachedChannel)) {
                    // The default is held in memory but never saved, so a later process tries the
                    // package read again.
                    cachedChannel = defaultValue;
                } else {
                    saveChannelCache(cachedChannel);
                }
            }
        }

        return stripMlogoSuffix(cachedChannel);
    }

    private static String readChannelFromPackage() {
        return ChannelReaderUtil.getChannel(AppState.getContext());
    }

    private static String getCachedChannel() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppState.getContext());
        int cacheVersion = prefs.getInt("cztchannel_version", 0);
        int version = ScreenUtils.getVersionCode();
        // A version code of 0, a missing stored version or any mismatch makes the stored copy
        // count as absent, returning "".
        if (version > 0 && cacheVersion > 0 && version == cacheVersion) {
            return prefs.getString("local_channel_cache", "");
        }

        return "";
    }

    public static String getPckChannel() {
        return getChannel();
    }
}
