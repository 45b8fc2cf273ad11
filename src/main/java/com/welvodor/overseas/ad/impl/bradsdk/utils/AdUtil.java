/*
 * Static helpers for ad clicks and app installs: they check whether a deeplink resolves to an
 * activity, open a deeplink or an installed app, read the package name of a downloaded APK, pass
 * installs to Tools and test whether a package is installed. No state is shared. The methods
 * without a Context argument get the PackageManager from the AdSdkInitializer singleton's
 * application, so the SDK must be initialised before they run.
 */
package com.welvodor.overseas.ad.impl.bradsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.welvodor.overseas.ad.Trace;
import com.welvodor.overseas.ad.util.Tools;
import com.welvodor.overseas.AdSdkInitializer;

import java.io.File;
import java.util.List;

public class AdUtil {
    /**
     * Returns true only when the package manager finds at least one activity for a VIEW intent on
     * the URI. Null or empty input gives false, and any Throwable, such as an initializer with no
     * application yet, also gives false.
     */
    public static boolean canOpenDeeplink(String deeplink) {
        Trace.d("canOpenDeeplink :  deeplink  打开" + deeplink);
        try {
            boolean canOpen;
            if (TextUtils.isEmpty(deeplink)) {
                return false;
            }
            // 检测deeplink是否能打开
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
            //java.lang.RuntimeException: Calling startActivity() from outside of an Activity context requires the FLAG_ACTIVITY_NEW_TASK flag. Is this really what you want?
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PackageManager pm = AdSdkInitializer.getInstance().getApplication().getPackageManager();
            // With flags 0 the query does not add MATCH_DEFAULT_ONLY, so activities without the
            // DEFAULT category also count as able to open the link.
            List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
            Trace.d("canOpenDeeplink :  " + "打开" + !activities.isEmpty());
            canOpen = !activities.isEmpty();
            return canOpen;
        }catch (Throwable t) {
            return false;
        }
    }
    /**
     * Returns the text after the last slash, query string included: "x/y/app.apk?v=1" gives
     * "app.apk?v=1". With no slash, lastIndexOf is -1 and the whole string comes back. A trailing
     * slash gives "". A null url throws.
     */
    public static String getFileNameFromUrl(String url) {
        int lastSlashIndex = url.lastIndexOf("/");
        return url.substring(lastSlashIndex + 1, url.length());
    }
    /**
     * Parses the archive without installing it. Returns "" when context is null or the file cannot
     * be parsed as a package. apkFile must be non-null.
     */
    public static String getPackageNameForApk(Activity context, File apkFile) {
        if(context == null){
            return "";
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            return packageInfo.applicationInfo.packageName;
        }
        return "";
    }

    /**
     * Does nothing if either argument is null. Otherwise the file path goes to Tools.installApk.
     */
    public static void installApk(Activity context, File apkFile) {
        if(apkFile == null || context == null){
            return;
        }
        Tools.installApk(context, apkFile.getPath());
    }

    /**
     * Only NameNotFoundException is caught; it is logged and maps to false. Empty names return
     * false without a lookup.
     */
    public static boolean isAppInstall(String packageName) {
        try {
            if(TextUtils.isEmpty(packageName)){
                return false;
            }
            PackageInfo packageInfo = AdSdkInitializer.getInstance().getApplication().getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns silently when the package has no launch intent, for example when it is not installed
     * or has no launcher activity.
     */
    public static void openApp(Activity context, String packageName){
        if(context == null){
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if(intent == null){
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Every Exception is swallowed. That includes ActivityNotFoundException when nothing handles
     * the URI and a NullPointerException for a null context or link, so a failed open is invisible
     * to the caller. canOpenDeeplink can be checked first.
     */
    public static void openDeeplink(Context context, String deeplink) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
            //java.lang.RuntimeException: Calling startActivity() from outside of an Activity context requires the FLAG_ACTIVITY_NEW_TASK flag. Is this really what you want?
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }

    }
}
