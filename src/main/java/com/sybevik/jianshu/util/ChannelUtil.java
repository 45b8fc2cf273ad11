package com.sybevik.jianshu.util;

import android.content.Context;
import android.text.TextUtils;

import jianshu.foundation.util.ScreenUtils;

/**
 * The app's channel and version ({@link jianshu.foundation.util.ChannelUtil}) in the forms that older screens call.
 */
public class ChannelUtil extends jianshu.foundation.util.ChannelUtil {

    public static String getVersionName(Context context) {
        return ScreenUtils.getVersionName();
    }

    /** Whether the package names a channel. */
    public static boolean isChannelAvailable(Context context) {
        String channel = getChannel();
        return !TextUtils.isEmpty(channel) && !"Unknown".equals(channel);
    }

    /** The package's channel, or {@code defaultChannel} when it names none. */
    public static String getChannel(Context context, String defaultChannel) {
        return isChannelAvailable(context) ? getChannel() : defaultChannel;
    }
}
