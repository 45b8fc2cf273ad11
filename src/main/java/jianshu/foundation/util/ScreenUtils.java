/*
 * Gathers device, app and network details for the running app: screen size, version, user agents,
 * device type, carrier, DNS and public IP. Most values are read lazily through
 * AppState.getContext() and cached in static fields, where zero or empty means not loaded, so a
 * failed lookup is tried again on the next call. Only the public IP is fetched on a new background
 * thread, and it is reported through Callback on the UI thread. The short methods at the end
 * delegate to the ones above.
 */
package jianshu.foundation.util;

import android.annotation.SuppressLint;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.app.NotificationManagerCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jianshu.foundation.AppState;

@SuppressLint("HardwareIds")
public final class ScreenUtils {

    /**
     * Empty until a fetch finds an address; written by the background thread that getIpAddress
     * starts.
     */
    private static String ipAddress = "";
    private static String packageName;
    private static int versionCode;
    private static String versionName;
    private static int screenHeight;
    private static int screenWidth;
    private static String userAgent;
    private static String webUserAgent = "";

    /**
     * Invoked on the UI thread after each fetch attempt, whether or not an address was found.
     */
    public interface Callback {
        void onResult();
    }

    /**
     * Fills width and height together from the default display's metrics. A null WindowManager or
     * any throwable leaves both at 0, so the getters try again later.
     */
    private static void initScreenSize(Context context) {
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);
                screenWidth = outMetrics.widthPixels;
                screenHeight = outMetrics.heightPixels;
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    private static Context getAppContext() {
        return AppState.getContext();
    }

    /**
     * 0 means not loaded; on failure it stays 0 and the next call retries.
     */
    public static int getVersionCode() {
        if (versionCode == 0) {
            try {
                PackageInfo info = getAppContext().getPackageManager().getPackageInfo(getPackageName2(), 0);
                versionCode = info.versionCode;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return versionCode;
    }

    private static final String _g_client_identifier = "haruki";

    public static String getAppChannel() {
        return _g_client_identifier;
    }

    public static String getAppName() {
        return getAppChannel();
    }

    public static String getAppVersion() {
        return getVersionName();
    }

    /**
     * Reads the net.dns1 system property; empty gives the 未知 placeholder.
     */
    public static String getDnsServer() {
        String dns1 = DeviceRomUtil.getSystemProperty("net.dns1");
        if (!TextUtils.isEmpty(dns1)) {
            return dns1;
        }
        return "未知";
    }

    /**
     * Built once from the http.agent system property, the client identifier and the version name,
     * then logged on every call.
     */
    public static String getUserAgent() {
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = System.getProperty("http.agent")
                    + " okhttp/3.3.0 " + getAppChannel() + "/" + getVersionName();
        }
        if (TextUtils.isEmpty(userAgent)) {
            return "OKhttp";
        }
        LogUtil.logInfo(logTag, "user-agent:" + userAgent);
        return userAgent;
    }

    public static int getDensityDpi() {
        int densityDpi = 0;
        try {
            densityDpi = AppState.getContext().getResources().getDisplayMetrics().densityDpi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return densityDpi;
    }

    /**
     * The TV check runs first, so a TV with a large layout still reports 3. 2 covers large and
     * xlarge layouts, since the masked size is compared as at least LARGE.
     */
    public static int getDeviceType() {
        if (isTelevision()) {
            return 3;
        } else if (isLargeScreen()) {
            return 2;
        } else return 1;
    }

    /**
     * Mobile is checked before Wi-Fi, and neither gives the no-connection text.
     */
    public static String getNetworkType() {
        if (NetworkUtil.isMobileNetwork()) {
            return "移动网络";
        } else if (NetworkUtil.isWifi()) {
            return "Wifi";
        } else {
            return "无网络连接";
        }
    }

    public static boolean hasCamera() {
        return getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    private static final String logTag = "d";

    public static boolean isTelevision() {
        boolean isTv = false;
        try {
            UiModeManager modeManager = (UiModeManager) getAppContext().getSystemService(Context.UI_MODE_SERVICE);
            isTv = modeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTv;
    }

    public static boolean isLargeScreen() {
        Configuration cfg = getAppContext().getResources().getConfiguration();
        return (cfg.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Returns the cached address, or the 获取中... placeholder while none is cached. Every such call
     * starts a new fetch thread, so callback, which must be non-null, fires once per call, and the
     * fresh value is available from a later call.
     */
    public static String getIpAddress(final Callback callback) {
        if (TextUtils.isEmpty(ipAddress)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ipAddress = fetchPublicIp();
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult();
                        }
                    });
                }
            }).start();
        }
        return TextUtils.isEmpty(ipAddress) ? "获取中..." : ipAddress;
    }

    public static String getCarrierName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager != null ? manager.getNetworkOperatorName() : "";
    }

    /**
     * Issues a GET and, on HTTP 200, reads the body as UTF-8 and keeps the first dotted-quad IPv4
     * match. Any other status, no match, or an IOException returns empty text; the stream and
     * connection are closed in finally.
     */
    private static String fetchPublicIp() {
        HttpURLConnection urlConn = null;
        InputStream inputStream = null;
        String address = "";
        try {
            URL url = new URL("http://pv.sohu.com/cityjson?ie=utf-8");
            urlConn = (HttpURLConnection) url.openConnection();
            if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = urlConn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line + "\n");
                }
                String data = response.toString();
                // Each octet alternative admits only 0 to 255: 250-255, 200-249, 100-199, or one
                // or two digits without a leading zero.
                String regex = "((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d))))";
                Pattern pattern = Pattern.compile(regex);
                Matcher m = pattern.matcher(data);
                if (m.find()) {
                    address = m.group();
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (urlConn != null) {
                    urlConn.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.e("getNetIp", address);
        return address;
    }

    public static boolean areNotificationsEnabled2() {
        NotificationManagerCompat manager = NotificationManagerCompat.from(getAppContext());
        return manager.areNotificationsEnabled();
    }

    /**
     * A missing or failed lookup falls back to a built-in version string and is retried on the
     * next call, since versionName stays empty.
     */
    public static String getVersionName() {
        if (TextUtils.isEmpty(versionName)) {
            try {
                PackageInfo info = getAppContext().getPackageManager().getPackageInfo(getPackageName2(), 0);
                versionName = info.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return (!TextUtils.isEmpty(versionName)) ? versionName : "4.1.0";
    }

    /**
     * Before KitKat the agent comes from a WebView built for the purpose; later releases use
     * WebSettings.getDefaultUserAgent. Any throwable leaves the value empty, so it is tried again
     * on the next call.
     */
    public static String getWebUserAgent() {
        try {
            if (TextUtils.isEmpty(webUserAgent)) {
                synchronized (ScreenUtils.class) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        webUserAgent = new WebView(getAppContext()).getSettings().getUserAgentString();
                    } else {
                        webUserAgent = WebSettings.getDefaultUserAgent(getAppContext());
                    }
                }
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        return webUserAgent;
    }

    /**
     * Returns empty text when the telephony service lookup fails.
     */
    public static String getNetworkOperator2() {
        String operatorCode = "";
        try {
            Context context = getAppContext();
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            operatorCode = telephonyManager.getNetworkOperator();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return operatorCode;
    }

    /**
     * Cached after the first call.
     */
    public static String getPackageName2() {
        if (TextUtils.isEmpty(packageName)) {
            packageName = getAppContext().getPackageName();
        }
        return packageName;
    }

    public static String getPlaceholder() {
        return "";
    }

    /**
     * Loads both dimensions on first use, while height is still 0.
     */
    public static int getScreenHeight() {
        if (screenHeight == 0) {
            initScreenSize(getAppContext());
        }
        return screenHeight;
    }

    public static int getScreenWidth() {
        if (screenWidth == 0) {
            initScreenSize(getAppContext());
        }
        return screenWidth;
    }

    public static int screenWidth() {
        return getScreenWidth();
    }

    public static int getAppVersionCode() {
        return getVersionCode();
    }

    public static boolean isNotificationEnabled() {
        return areNotificationsEnabled2();
    }

    /**
     * Returns densityDpi, or 0 if the resources can't be read.
     */
    public static int getPpi() {
        return getDensityDpi();
    }

    public static String getCarrier() {
        return getCarrierName(getAppContext());
    }

    public static String getAppDirName() {
        return getAppChannel();
    }

    /**
     * System toasts show only while the app may post notifications.
     */
    public static boolean canShowSystemToast() {
        return areNotificationsEnabled2();
    }
}
