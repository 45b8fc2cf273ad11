package jianshu.foundation.bus;

import android.content.Context;

public class Analytics {

    /**
     * Calls a module over the business bus and returns its answer.
     */
    public static Object callModule(Context context, String action, Object... args) {
        return BusinessBus.post(context, action, args);
    }
}
