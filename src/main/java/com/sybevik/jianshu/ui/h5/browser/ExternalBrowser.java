package com.sybevik.jianshu.ui.h5.browser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a download link of a web page to the system (a browser or the app for its type), as the
 * app does not download inside its pages.
 */
public class ExternalBrowser {

    public static void openUrl(Activity activity, String url, String contentDisposition, String mimetype) {
        if (activity == null || url == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
