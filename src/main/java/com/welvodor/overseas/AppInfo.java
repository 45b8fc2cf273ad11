/*
 * Reads the build channel, cut at its first underscore, and the value stored under ads_oaid.
 */
package com.welvodor.overseas;

import android.text.TextUtils;

import jianshu.foundation.util.ChannelUtil;
import jianshu.foundation.util.SettingsPrefs;

public class AppInfo {

    public static String getChannel() {

        String channel = ChannelUtil.getChannel();
        if (!TextUtils.isEmpty(channel) && channel.contains("_")) {
            // For example "abc_x_y" gives "abc"; a channel that is empty, null or has no
            // underscore comes back unchanged.
            int index = channel.indexOf("_");
            channel = channel.substring(0, index);
        }
        return channel;
    }

    public static String getOaid() {
        return SettingsPrefs.getString("ads_oaid");
    }
}
