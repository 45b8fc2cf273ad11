/*
 * Opens another app from a URI in two steps that share one static field. resolveTargetPackage
 * matches the URI against a fixed table of scheme keys and package names and stores the matched
 * package. launchApp then checks that this package is enabled and fires an ACTION_VIEW intent for
 * the URI. resolveTargetPackage must run first, and the last URI it resolved decides the package
 * for every later launchApp call.
 */
package com.sybevik.jianshu.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sybevik.jianshu.common.util.PackageUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class AppSchemeLauncher {
    /**
     * Set only by resolveTargetPackage; empty when the last URI matched no table entry.
     */
    private static String targetPackage;

    private static final Map<String, String> schemePackages =
        new HashMap<String, String>()
        {{
            put("openapp.jdmobile", "com.jingdong.app.mall");
            put("alipays", "com.eg.android.AlipayGphone");
        }};

    public static boolean launchApp(Context context, String uri) {
        if (context == null || TextUtils.isEmpty(targetPackage) || !PackageUtils.isAppEnabled(targetPackage)) return false;

        try {
            Intent intent = new Intent();
            // NEW_TASK lets the activity start from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));
            context.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public static boolean resolveTargetPackage(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }

        targetPackage = matchPackage(uri);

        return !TextUtils.isEmpty(targetPackage);


    }

    private static String matchPackage(String scheme) {
        Set<Map.Entry<String, String>> entrySet = schemePackages.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            // An entry matches when the URI names its package as "package=<name>" or contains its
            // scheme key anywhere; if both entries match, the map's iteration order decides which
            // package wins.
            if (scheme.contains("package=" + entry.getValue()) || scheme.contains(entry.getKey()))
                return entry.getValue();
        }
        return "";
    }
}
