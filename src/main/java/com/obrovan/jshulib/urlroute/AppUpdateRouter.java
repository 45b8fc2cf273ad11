/*
 * A process-wide singleton that holds one parsed URI and recognises the app-update deep link.
 * Callers set the URI first and then call handleUpdateCheck, which posts an update-check event on
 * the business bus when the link matches. The URI is shared state, so each setUri or
 * setUriFromString call replaces the previous caller's value.
 */
package com.obrovan.jshulib.urlroute;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.LogUtils;

public class AppUpdateRouter {
    private static AppUpdateRouter instance;
    private Uri uri;

    public static AppUpdateRouter getInstance() {
        if (instance == null) {
            synchronized (AppUpdateRouter.class) {
                if (instance == null) {
                    instance = new AppUpdateRouter();
                }
            }
        }
        return instance;
    }

    public AppUpdateRouter setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public AppUpdateRouter setUriFromString(String strUri) {
        try {
            // An empty string, or a string that fails to parse, clears the URI so a stale one is
            // never checked.
            if (TextUtils.isEmpty(strUri)) {
                this.uri = null;
            } else {
                setUri(Uri.parse(strUri));
            }
        } catch (Exception e) {
            this.uri = null;
            LogUtils.error("JshuRouter", e.getMessage());
        }
        return this;
    }


    public boolean handleUpdateCheck(Context context) {
        if (this.uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();
        if ("jianshu".equalsIgnoreCase(scheme) && "app.com".equalsIgnoreCase(host) && "/appUpdate/check".equalsIgnoreCase(path)) {
            BusinessBus.post(context, "appUpdate/checkSettingUpdate");
            return true;
        } else {
            return false;
        }
    }

}
