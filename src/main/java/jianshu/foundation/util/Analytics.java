package jianshu.foundation.util;

import android.content.Context;

import jianshu.foundation.bus.BusinessBus;

public class Analytics {

    /**
     * Sends the event to the module that records it, over the business bus.
     */
    public static void trackEvent(Context context, String action, Object... args) {
        BusinessBus.post(context, action, args);
    }
}
