package jianshu.foundation;

import android.content.Context;

/**
 * The application context (as AppState holds it).
 */
public class AppContext {

    public static Context get() {
        return AppState.getContext();
    }

    public static Context getContext() {
        return AppState.getContext();
    }
}
