// Stand-in for VasDolly's channel reader (com.leon.channel:helper, not served by Maven Central).
package com.leon.channel.helper;

import android.content.Context;

public final class ChannelReaderUtil {

    /**
     * The channel written into the installed APK; this build writes none, so there is none (null).
     */
    public static String getChannel(Context context) {
        return null;
    }
}
