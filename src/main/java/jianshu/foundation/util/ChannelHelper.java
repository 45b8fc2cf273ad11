package jianshu.foundation.util;

import android.content.Context;

public class ChannelHelper {

    public static String getChannel(Context context) {
        return ChannelUtil.getChannel();
    }
}
