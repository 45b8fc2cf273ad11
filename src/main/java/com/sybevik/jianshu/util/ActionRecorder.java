package com.sybevik.jianshu.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers when the user last did each kind of action.
 */
public class ActionRecorder {

    private static final String PREFS = "action_recorder";

    public enum ActionType {
        TYPE_MAIN, TYPE_COMMENT
    }

    public static void record(Context context, ActionType type) {
        prefs(context).edit().putLong(type.name(), System.currentTimeMillis()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
