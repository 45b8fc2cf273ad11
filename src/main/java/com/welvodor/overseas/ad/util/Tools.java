package com.welvodor.overseas.ad.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.welvodor.overseas.AdSdkInitializer;
import com.welvodor.overseas.AppInfo;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import jianshu.foundation.util.SettingsPrefs;

/**
 * Device, screen and network facts the ad requests and logs carry.
 */
public class Tools {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static Context context() {
        return AdSdkInitializer.getInstance().getApplication();
    }

    private static DisplayMetrics metrics() {
        return context().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static float getScreenDensity() {
        return metrics().density;
    }

    public static int dipToPixel(float dip) {
        return (int) (dip * metrics().density + 0.5f);
    }

    public static float pixel2Dip(int pixel) {
        return pixel / metrics().density;
    }

    /**
     * True within the given number of days after the first install. A device with no recorded
     * install time counts as new.
     */
    public static boolean isNewUser(int days) {
        long installTime = SettingsPrefs.getLong3("first_install_time");
        if (installTime <= 0) {
            return true;
        }
        return System.currentTimeMillis() - installTime < days * DAY_MILLIS;
    }

    public static String getPackageName() {
        return context().getPackageName();
    }

    private static PackageInfo packageInfo() {
        try {
            return context().getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Throwable e) {
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersion() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getMas() {
        return AppUtils.getMacAddress();
    }

    /**
     * The app does not read the subscriber id.
     */
    public static String getIMSI() {
        return "";
    }

    /**
     * "wifi", "mobile" or "none".
     */
    public static String getNetWorkType() {
        switch (getNetWorkTypeInt()) {
            case 1:
                return "wifi";
            case 2:
                return "mobile";
            default:
                return "none";
        }
    }

    /**
     * 0 none, 1 wifi, 2 mobile.
     */
    public static int getNetWorkTypeInt() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return 0;
            }
            return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
        } catch (Throwable e) {
            return 0;
        }
    }

    /**
     * 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 unknown.
     */
    public static int getOperatorNameInt() {
        try {
            TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm == null ? null : tm.getSimOperator();
            if (TextUtils.isEmpty(operator)) {
                return 0;
            }
            if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
                return 1;
            }
            if (operator.equals("46001") || operator.equals("46006")) {
                return 2;
            }
            if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
                return 3;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getDeviceUserAgent() {
        try {
            return WebSettings.getDefaultUserAgent(context());
        } catch (Throwable e) {
            return System.getProperty("http.agent", "");
        }
    }

    public static String getDeviceUA() {
        String ua = getDeviceUserAgent();
        try {
            return URLEncoder.encode(ua == null ? "" : ua, "utf-8");
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getCurrentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * MIUI version name, "" on other systems.
     */
    public static String getMIUICode() {
        return systemProperty("ro.miui.ui.version.name");
    }

    /**
     * HMS core version code, "" when not installed.
     */
    public static String getHMSCode() {
        PackageInfo info = packageInfo("com.huawei.hwid");
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    /**
     * App store (Tencent YYB) version code, -1 when not installed.
     */
    public static int getAppstoreVersion() {
        PackageInfo info = packageInfo("com.tencent.android.qqdownloader");
        return info == null ? -1 : info.versionCode;
    }

    private static PackageInfo packageInfo(String packageName) {
        try {
            return context().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The device's boot time, in seconds.
     */
    public static String getBootMark() {
        return String.valueOf((System.currentTimeMillis() - SystemClock.elapsedRealtime()) / 1000);
    }

    /**
     * When this app was last installed or updated, in seconds.
     */
    public static String getUpdateMark() {
        PackageInfo info = packageInfo();
        return info == null ? "" : String.valueOf(info.lastUpdateTime / 1000);
    }

    private static String systemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Object value = clazz.getMethod("get", String.class, String.class).invoke(null, key, "");
            return value == null ? "" : value.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Header of ';'-terminated key=value pairs sent with the ad log.
     */
    public static String getXClient() {
        String systemVersion = "";
        String phoneModel = "";
        try {
            systemVersion = URLEncoder.encode(getSystemVersion(), "utf-8");
            phoneModel = URLEncoder.encode(getPhoneModel(), "utf-8");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "sv=" + systemVersion + ";pm=" + phoneModel + ";"
                + "ss=" + getScreenWidth() + "*" + getScreenHeight() + ";"
                + "version=" + getVersionName() + ";"
                + "channel=" + AppInfo.getChannel() + ";"
                + "androidosv=" + Build.VERSION.SDK_INT + ";os=0;"
                + "oaid=" + AppInfo.getOaid() + ";";
    }

    /**
     * Oldest first.
     */
    public static void sortFileByCreateTime(File[] files) {
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
    }

    public static void showToast(String text) {
        Toast.makeText(context(), text, Toast.LENGTH_SHORT).show();
    }

    public static void installApk(Context context, String path) {
        File apkFile = new File(path);
        if (!apkFile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = FileProvider.getUriForFile(context, getPackageName() + ".fileprovider", apkFile);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
