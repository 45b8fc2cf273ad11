package jianshu.foundation.util;

import android.os.Trace;

/**
 * Marks sections in the system trace (android.os.Trace).
 */
public class TraceUtil {

    public static void beginSection(String name) {
        Trace.beginSection(name);
    }

    public static void endSection() {
        Trace.endSection();
    }
}
