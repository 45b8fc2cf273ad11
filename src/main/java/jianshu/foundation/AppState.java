/*
 * Holds process-wide static state: an application Context stored by setContext and returned by
 * getContext, plus a background flag that setBackground logs before storing.
 */
package jianshu.foundation;

import android.annotation.SuppressLint;
import android.content.Context;

import jianshu.foundation.util.TraceLog;

public class AppState {
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    private static volatile boolean background;//应用是否在后台
    private static final Object lock = new Object();


    public static void setContext (Context context) {
        AppState.context = context;
    }

    public static boolean isBackground () {
        return background;
    }

    public static Context getContext () {
        return context;
    }

    public static void setBackground (boolean background) {
        TraceLog.traceDefault("background : " + background);
        // The lock covers only this write; isBackground reads the volatile field without taking it
        // and relies on volatile visibility.
        synchronized (lock) {
            AppState.background = background;
        }
    }

}
