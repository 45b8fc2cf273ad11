package jianshu.foundation.debug;

import android.content.Context;

import jianshu.foundation.bus.BusinessBus;

/**
 * Hands a debug record to the debug module over the business bus ("debug/..." actions).
 */
public class DebugLogUploader {

    public static void upload(Context context, String action, Object... content) {
        BusinessBus.post(context, action, content);
    }

    public static void uploadWithDevice(Context context, String action, Object deviceInfo, Object... content) {
        Object[] args = new Object[content.length + 1];
        args[0] = deviceInfo;
        System.arraycopy(content, 0, args, 1, content.length);
        BusinessBus.post(context, action, args);
    }
}
