/*
 * Wraps Android system calls: it reads device identifiers once and caches them in SettingsPrefs,
 * queries installed packages, and starts installs, apps, links, browser pages and a widget pin
 * request. Each identifier getter checks a persistent flag and an in-memory flag and asks the
 * system only when neither is set. After that it returns the stored string, with "" for anything
 * missing. Most methods catch exceptions and fall back to null, "", false or doing nothing instead
 * of throwing.
 */
package com.welvodor.overseas.ad.util;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.welvodor.overseas.ActivityTracker;
import com.welvodor.overseas.AdSdkInitializer;
import com.welvodor.overseas.ad.Trace;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.io.File;

import jianshu.foundation.util.SettingsPrefs;

public class AppUtils {
    /**
     * These in-memory flags cover the current process, and the SettingsPrefs flags carry the same
     * fact across launches. Either one makes a getter read the stored value instead of the system.
     */
    public static boolean isGetDid = false;  // 是否已申请过
    public static boolean isGetCid = false;

    /**
     * Sets isGetDid before the read and the persistent flag after it, so an exception from the
     * read blocks retries only until the process ends.
     */
    private static String getAndId() {
        isGetDid = true;

        String androidId = Settings.Secure.getString(AdSdkInitializer.getInstance().getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        SettingsPrefs.setBoolean("KEY_HAS_GET_ANDROID_ID", true);

        return androidId;
    }

    /**
     * Returns null when the package is not installed or any Throwable is thrown during the lookup.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Drawable icon = null;
        try {
            int compontFrag = PackageManager.GET_META_DATA;
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, compontFrag);

            icon = pm.getApplicationIcon(appInfo);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return icon;
    }

    public static String getAppName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        String appName = null;
        try {
            int compontFrag = PackageManager.GET_META_DATA;
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, compontFrag);

            // The label is converted to a String; a lookup error is caught and null is
            // returned.
            appName = pm.getApplicationLabel(appInfo).toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * Asks the system at most once across launches. If the permission check on the top activity of
     * ActivityTracker's stack reports READ_PHONE_STATE as still needing a grant, it returns "" and
     * sets nothing. Otherwise it sets KEY_HAS_GET_IMEI before the read, stores a non-empty result,
     * and returns the stored value from then on.
     */
    public static String getCId() {
        String cid = "";
        try {
            if (!SettingsPrefs.getBoolean("KEY_HAS_GET_IMEI", false) && !isGetCid) {
                // Returning here sets no flag, so the next call checks the permission again.
                if(ToolsPermission.checkPermissionsNeedGranted(ActivityTracker.getActivityStack().peek(), Manifest.permission.READ_PHONE_STATE)){
                    return cid;
                }
                SettingsPrefs.setBoolean("KEY_HAS_GET_IMEI", true);

                cid = getEId();

                if (!TextUtils.isEmpty(cid)) {
                    SettingsPrefs.setString("KEY_DEVICES_IMEI", cid);
                }
            } else {
                cid = SettingsPrefs.getString("KEY_DEVICES_IMEI", "");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return TextUtils.isEmpty(cid) ? "" : cid;
    }

    /**
     * Reads the Android ID only once the is_agree_privacy_policy flag is set. Until then it
     * returns "" and sets nothing, so later calls try again. After a read, later calls return the
     * value stored under KEY_DEVICES_ANDROID_ID, or "" if none was stored.
     */
    public static String getDId() {
        String did = "";
        try {
            if (!SettingsPrefs.getBoolean("KEY_HAS_GET_ANDROID_ID", false) && !isGetDid) {
                if(!SettingsPrefs.getFlag("is_agree_privacy_policy")){
                    return did;
                }
                did = getAndId();

                if (null != did) {
                    SettingsPrefs.setString("KEY_DEVICES_ANDROID_ID", did);
                }
            } else {
                did = SettingsPrefs.getString("KEY_DEVICES_ANDROID_ID", "");
            }
        } catch (Exception e) {
            Trace.d("ad_ad_lm", "[getDId] 申请androidId [error] " + e);
            e.printStackTrace();
        }
        return TextUtils.isEmpty(did) ? "" : did;
    }

    /**
     * Relies on the phone-state permission that getCId checks, and sets isGetCid first so the read
     * is tried once per process even if it throws.
     */
    private static String getEId() {
        isGetCid = true;

        String cid = "";
        TelephonyManager tm = (TelephonyManager) AdSdkInitializer.getInstance().getApplication().getSystemService(Context.TELEPHONY_SERVICE);

        cid = tm.getDeviceId();

        return cid;
    }

    /**
     * Sets the flag before the Wi-Fi query, so the system is asked once across launches. An empty
     * MAC is returned as "" and not stored, and every later call returns the stored value or "".
     */
    public static String getMacAddress() {
        String macAddress = "";
        try {
            if (SettingsPrefs.getBoolean("KEY_HAS_GET_MAC_ADDRESS", false)) {
                macAddress = SettingsPrefs.getString("KEY_DEVICES_MAC_ADDRESS", "");
            } else {
                SettingsPrefs.setBoolean("KEY_HAS_GET_MAC_ADDRESS", true);
                WifiManager wifiManager = (WifiManager) AdSdkInitializer.getInstance().getApplication().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        macAddress = wifiInfo.getMacAddress();
                        if (TextUtils.isEmpty(macAddress)) {
                            return "";
                        }
                        SettingsPrefs.setString("KEY_DEVICES_MAC_ADDRESS", macAddress);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            macAddress = "";
        }
        return TextUtils.isEmpty(macAddress) ? "" : macAddress;
    }

    /**
     * 根据apkPath获取apk包名
     *
     * @param mContext
     * @param apkPath
     * @return
     */
    public static String getPackageNameForApk(Activity mContext, File apkPath) {
        // Returns "" when the context is null, the archive cannot be parsed, or an exception is
        // thrown.
        String pkgName = "";
        try {
            if (mContext != null) {
                PackageManager pm = mContext.getPackageManager();
                PackageInfo info = pm.getPackageArchiveInfo(apkPath.getPath(), PackageManager.GET_ACTIVITIES);
                if (info != null) {
                    pkgName = info.applicationInfo.packageName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pkgName;
    }

    /**
     * 安装应用
     *
     * @param mContext
     * @param apkPath  Apk文件路径
     */
    public static void installApk(Activity mContext, File apkPath) {
        // Does nothing when the file is missing. From Android N it uses a FileProvider content URI
        // under the package name plus ".fileprovider" and grants read permission; earlier versions
        // get a plain file URI. setFlags clears earlier flags, so NEW_TASK must be added after it.
        try {
            if (apkPath.exists()) {
                Intent install = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri contentUri = FileProvider.getUriForFile(mContext, Tools.getPackageName() + ".fileprovider", apkPath);
                    install.setDataAndType(contentUri, "application/vnd.android.package-archive");
                } else {
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    install.setDataAndType(Uri.fromFile(apkPath), "application/vnd.android.package-archive");
                }
                mContext.startActivity(install);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断app是否安装
     *
     * @param context     上下文
     * @param packageName 应用包名
     * @return true：应用安装，反之，应用没安装
     */
    public static boolean isApkInstalled(Context context, String packageName) {
        // NameNotFoundException means the package is not installed and gives false; other
        // exceptions are not caught here.
        try {
            PackageInfo pckInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (pckInfo != null) {
                return true;
            } else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Any failure, including no app handling the link, is ignored without logging.
     */
    public static void openAPPAsDeeplink(Context context, String deeplink){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
            context.startActivity(intent);
        }catch (Exception e){

        }
    }

    /**
     * 应用启动对应的app
     *
     * @param mContext    上下文
     * @param packageName 应用包名
     */
    public static void openApp(Activity mContext, String packageName) {
        // Does nothing when the context is null, and swallows errors from finding or starting the
        // launch activity.
        try {
            if (mContext != null) {
                PackageManager packageManager = mContext.getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                mContext.startActivity(intent);
            }
        }catch (Exception e){}

    }

    /**
     * 打开系统自带浏览器页面
     * @param context   上下文
     * @param url   链接
     */
    public static void openSystemBrowser(Activity context, String url){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the same is_agree_privacy_policy flag that getDId requires before reading the
     * Android ID.
     */
    public static boolean permissionDialogShow(){
        return SettingsPrefs.getFlag("is_agree_privacy_policy");
    }

    /**
     * Asks the launcher to pin the named widget provider. The manager is fetched from Android M on
     * and used only from Android O on, so it has been fetched before the O branch uses it. When
     * pinning is supported, the extras and a broadcast PendingIntent with ACTION_APPWIDGET_UPDATE
     * and the given category go to the request; otherwise nothing happens.
     */
    public static void setAppWidget(Bundle extras){
        AppWidgetManager appWidgetManager = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            appWidgetManager = AdSdkInitializer.getInstance().getApplication().getSystemService(AppWidgetManager.class);
        }

        ComponentName component = new ComponentName(AdSdkInitializer.getInstance().getApplication(), "com.welvodor.overseas.push.provider.BKTaskAppWidgetProvider");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            try {
                if(appWidgetManager.isRequestPinAppWidgetSupported()){

                    Intent intent = new Intent();
                    intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    intent.addCategory("com.welvodor.breader");

                    Application context =  AdSdkInitializer.getInstance().getApplication();

                    // The tracking helper is called before and after getBroadcast with the same
                    // arguments as that call.
                    PushAutoTrackHelper.hookIntentGetBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
                    PushAutoTrackHelper.hookPendingIntentGetBroadcast(pendingIntent, context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    appWidgetManager.requestPinAppWidget(component, extras, pendingIntent);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
