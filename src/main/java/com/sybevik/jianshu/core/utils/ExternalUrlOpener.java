package com.sybevik.jianshu.core.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens a URL outside the app: in the browser, or in the app that handles its scheme.
 */
public class ExternalUrlOpener {

    /**
     * True when some app took the URL; false for an empty URL or when no app handles it.
     */
    public static boolean open(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static void openExternal(Activity activity, String url) {
        open(activity, url);
    }
}
