package app.util;

import android.content.Context;

import jianshu.foundation.AppState;

/**
 * The application context, as the app holds it in AppState (null before the app sets it).
 */
public final class ContextHolder {

    public static Context getContext() {
        return AppState.getContext();
    }
}
