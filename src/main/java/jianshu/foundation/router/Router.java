package jianshu.foundation.router;

import android.content.Context;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.router.callback.RouterCallback;

/**
 * Opens pages and calls other modules by action over the business bus.
 */
public class Router {

    public static Object call(Context context, String action, Object... args) {
        return BusinessBus.post(context, action, args);
    }

    public static Object open(Context context, String action, Object... args) {
        return BusinessBus.post(context, action, args);
    }

    public static Object navigate(Context context, String action, Object... args) {
        return BusinessBus.post(context, action, args);
    }

    public static Object invoke(Context context, String action, Object... args) {
        return BusinessBus.post(context, action, args);
    }

    public static Object route(Context context, String action, Object... args) {
        return BusinessBus.post(context, action, args);
    }

    public static void invokeForResult(Context context, String action, RouterCallback callback, Object... args) {
        BusinessBus.postByCallback(context, action, callback, args);
    }
}
