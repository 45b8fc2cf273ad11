package com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.ApplicationData;
import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.http.NetworkInfo;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Device, screen, storage and network facts for the lucky-prize requests, read through the
 * application ApplicationData holds.
 */
public class Tools {
    private static final String TAG = "luckyPrize";

    private static Context context() {
        return ApplicationData.globalContext;
    }

    public static String getString(int resId) {
        return context().getString(resId);
    }

    public static int getScreenWidth() {
        return context().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return context().getResources().getDisplayMetrics().heightPixels;
    }

    public static int dipToPixel(float dip) {
        return (int) (dip * context().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getCurrentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getPackageName() {
        return context().getPackageName();
    }

    public static String getVersionName() {
        try {
            PackageInfo info = context().getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * The app does not read the device IMEI.
     */
    public static String getIMEI() {
        return "";
    }

    public static String getAndroidID() {
        try {
            String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getDeviceUserAgent() {
        try {
            return WebSettings.getDefaultUserAgent(context());
        } catch (Throwable e) {
            return System.getProperty("http.agent", "");
        }
    }

    public static NetworkInfo getNetworkInfo() {
        NetworkInfo networkInfo = new NetworkInfo();
        try {
            ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo active = cm == null ? null : cm.getActiveNetworkInfo();
            networkInfo.setConnectToNetwork(active != null && active.isConnected());
            networkInfo.setMobileNetwork(active != null && active.getType() == ConnectivityManager.TYPE_MOBILE);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return networkInfo;
    }

    /**
     * The SDK's files folder, ending in '/'.
     */
    public static String getRootPath() {
        return context().getFilesDir().getAbsolutePath() + File.separator;
    }

    public static long getSdcardFreeSize(String path) {
        try {
            StatFs stat = new StatFs(path);
            return stat.getAvailableBytes();
        } catch (Throwable e) {
            return 0;
        }
    }

    public static String getMD5Str(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Oldest first.
     */
    public static void sortFileByCreateTime(File[] files) {
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
    }

    public static void showToast(String text, boolean longTime) {
        Toast.makeText(context(), text, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void log(String text) {
        Log.d(TAG, text);
    }
}
