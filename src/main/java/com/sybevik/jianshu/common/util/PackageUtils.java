/*
 * Static helpers around installed and archived packages: checking whether an app is present and
 * enabled, launching it or a URI, and reading an APK file's icon and package name. It also holds a
 * guarded drawable-to-bitmap conversion and a reflective switch for the framework's hidden-API
 * warning. Installed-app queries go through the application context from AppContext, while
 * getApkPackageName uses AppState's context. Most methods catch failures, print them, and fall
 * back to null, false or no action.
 */
package com.sybevik.jianshu.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.sybevik.jianshu.common.AppContext;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import jianshu.foundation.AppState;
import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.CollectionUtils;

public class PackageUtils {


    /**     
     * 通过描述Drawable的生成Bitmap     
     */     
    public static Bitmap safeDrawableToBitmap(Drawable drawable) {

     // Null in gives null out. Any Throwable, including an out-of-memory error or the
     // IllegalArgumentException from a drawable with no intrinsic size, is printed. If it happens
     // after createBitmap, the partly drawn bitmap is still returned.
     if (drawable == null) return null;

        Bitmap bitmap = null;
        try {
            int width = drawable.getIntrinsicWidth();   // 取drawable的长宽
            int height = drawable.getIntrinsicHeight();
            Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                    : Bitmap.Config.RGB_565;
            bitmap = Bitmap.createBitmap(width, height, config);     // 建立对应bitmap

            Canvas canvas = new Canvas(bitmap);     // 建立对应bitmap的画布
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);      // 把drawable天上到画布上
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

        return bitmap;
    }

    public static boolean isAppEnabled(String pkg) {

     // Null or empty names, and packages that are not installed, give false; otherwise the
     // application's enabled flag decides.
     if (TextUtils.isEmpty(pkg)) return false;

        PackageManager pkManager = AppContext.getContext().getPackageManager();
        try {
            ApplicationInfo ai = pkManager.getApplicationInfo(pkg, 0);
            return ai.enabled;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    public static void launchApp(String pkg) {
        try {
            Context context = AppContext.getContext();
            // A package with no launcher entry yields a null intent, and the resulting
            // startActivity failure is caught and printed.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
            context.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void installApk(Context context, String filePath) {
        UriUtil.Companion.installUriPackagesAPK(context, filePath);
    }

    public static Drawable getApkIcon(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        // Parses the archive file without installing it, and returns null when it cannot be
        // parsed.
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            // An archive's ApplicationInfo has no source paths, so they are pointed at the file,
            // letting loadIcon read the icon from it. An out-of-memory error while loading gives
            // null.
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            try {
                return appInfo.loadIcon(pm);
            } catch (OutOfMemoryError e) {
            }
        }
        return null;
    }

    public static void openUri(Context context, String uriStr) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Starts the viewer only when some activity resolves, so an unhandled scheme does
            // nothing. FLAG_ACTIVITY_NEW_TASK allows a non-Activity context.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static String getApkPackageName(String filePath) {
        try {
            PackageManager packageManager = AppState.getContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                return packageInfo.packageName;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is also posted on the business bus under a route key, with a null
            // first argument.
            BusinessBus.post(null, "mainApps/postException2Bugly", e);
        }
        return null;
    }

    public static boolean isAndroidPOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static void disableHiddenApiWarning() {
        // Returns on API 26 and below, so the rest runs only from API 27 on.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.O) {
            return;
        }

        try {
            Class<?> clz = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> con = clz.getDeclaredConstructor(String.class);
            con.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Gets the current ActivityThread through its static accessor and sets its
            // mHiddenApiWarningShown field to true, so the framework treats the hidden-API warning
            // as already shown. Any reflection failure is printed and ignored.
            Class<?> cl = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = cl.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = cl.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean canHandleUri(Context context, String uriStr) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // True when at least one activity can view the URI; a parse or query failure gives
            // false.
            return CollectionUtils.isNotEmpty(context.getPackageManager().queryIntentActivities(intent, 0));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
}
