package jianshu.foundation.util;

import android.content.Context;

public class PreferenceUtil {

    public static void putBoolean(Context context, String key, boolean value) {
        SettingsPrefs.setBoolean(context, key, value);
    }
}
