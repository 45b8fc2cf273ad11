package com.sybevik.jianshu.common.util;

import android.app.Activity;
import android.content.Context;

import java.util.Collection;

/**
 * Small helpers of the search and user screens (the rest come from AssetUtil)
 */
public class AppUtil extends AssetUtil {

    public static void hideSoftKeyboard(Activity activity) {
        hideKeyboard(activity);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isInstalled(Context context, String packageName) {
        return ShortcutHelper.isAppInstalled(context, packageName);
    }
}
