package jianshu.foundation.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import jianshu.foundation.AppState;

public class AppMetaData {

    /**
     * A meta-data value of the application in the manifest, as text; "" when there is none.
     */
    public static String getMetaData(String key) {
        try {
            Context context = AppState.getContext();
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
