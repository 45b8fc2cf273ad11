package jianshu.foundation.prefs;

import android.content.Context;

/**
 * The subscription push settings (kept with the others, see jianshu.foundation.util.AppPreferences).
 */
public class AppPreferences {

    public static void setDefaultSubscriptionPush(Context context, boolean open) {
        jianshu.foundation.util.AppPreferences.setDefaultSubscriptionPush(context, open);
    }

    public static void setEnableSubscriptionPush(Context context, boolean enabled) {
        jianshu.foundation.util.AppPreferences.setSubscriptionPushEnabled(context, enabled);
    }
}
