package jianshu.foundation.bus;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jianshu.foundation.util.LogUtil;

/**
 * Modules talk through actions "host/name": each action goes to the acceptor registered under its
 * host (see BusinessBusActions). An action with no acceptor does nothing and answers null.
 */
public class BusinessBus {

    private static final Map<String, BusinessBusObject> acceptors = new ConcurrentHashMap<>();

    public static void register(BusinessBusObject acceptor) {
        acceptors.put(acceptor.getName(), acceptor);
    }

    public static void unregister(String host) {
        acceptors.remove(host);
    }

    static BusinessBusObject acceptorOf(String action) {
        if (TextUtils.isEmpty(action)) {
            return null;
        }
        int slash = action.indexOf('/');
        BusinessBusObject acceptor = acceptors.get(slash < 0 ? action : action.substring(0, slash));
        if (acceptor == null) {
            LogUtil.logWarn("BusinessBus", "no acceptor for " + action);
        }
        return acceptor;
    }

    public static Object post(Context context, String action, Object... args) {
        BusinessBusObject acceptor = acceptorOf(action);
        return acceptor == null ? null : acceptor.doBusinessJob(context, action, args);
    }

    public static void postByCallback(Context context, String action, BusinessBusObject.AsyncCallResultListener listener, Object... args) {
        BusinessBusObject acceptor = acceptorOf(action);
        if (acceptor != null) {
            acceptor.doAsyncBusinessJob(context, action, listener, args);
        }
    }
}
