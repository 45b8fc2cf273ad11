package jianshu.foundation.util;

import android.content.Context;

public class ChannelUtils {

    public static String getChannel() {
        return ChannelUtil.getChannel();
    }

    public static String getChannel(Context context) {
        return ChannelUtil.getChannel();
    }
}
