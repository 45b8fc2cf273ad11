/*
 * Holds the SDK's static settings: book storage paths, the app name, the network version, and
 * fixed API, config and log hosts. getRequestVersion and getVersion put the platform id from
 * LuckyPrizeAdManager in front of a version, and they return "" if building the string throws.
 * appname is the only value that can change, through setAppname.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyExternal;

import com.welvodor.ibreader.luckyprizesdk.lwbyManage.LuckyPrizeAdManager;
import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.utils.Tools;

public class BKAppConstant {

    public final static String breaderRoot = "/breader/";
    /**
     * Resolves to "/breader/books/".
     */
    public final static String bookPath = breaderRoot + "books/";

    private static String appname = "lucky_prize_sdk";

    private static String networkVersion = "1.7.0";
    private static final String LOG_API_HOST = "https://openadlog.bookhost.example/log_api/statistics/log";
    private static final String API_HOST = "https://openadapi.bookhost.example";
    /**
     * 获取静态配置的域名
     */
    private static final String CONFIG_API_HOST = "https://api.bookhost.example";
    /**
     * 广告sdk测试服务器域名
     */
    private static final String TEST_API_HOST = "http://testapi.bookhost.example";
    /**
     * 广告sdk测试日志服务器域名
     */
    private static final String TEST_LOG_API_HOST = "http://testlog.bookhost.example/log_api/statistics/log";


    public static String getAppname() {
        return appname;
    }

    public static String getNetworkVersion() {
        return networkVersion;
    }

    public static String getRequestVersion() {
        try {
            String networkVersion = BKAppConstant.getNetworkVersion();
            // With platform id 5 and network version "1.7.0", this gives "5.1.7.0.1".
            return LuckyPrizeAdManager.getInstance().getPlatformId() + "." + networkVersion + ".1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getVersion() {
        try {
            String versionName = Tools.getVersionName();
            // With platform id 5 and version name "2.3", this gives "5.2.3".
            return LuckyPrizeAdManager.getInstance().getPlatformId() + "." + versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void setAppname(String appname) {
        BKAppConstant.appname = appname;
    }

    public static String getApiHost() {
        return API_HOST;
    }

    public static String getAppStaticApiHost() {
        return CONFIG_API_HOST;
    }

    public static String getLogApiHost() {
        return LOG_API_HOST;
    }

    /**
     * Sent as signVersion in both X-Client strings built by BKRequestBase.
     */
    public static String getSignVersion() {
        return "2";
    }

    /**
     * Only the log variant of X-Client carries this value.
     */
    public static String getWebVersion() {
        return "new";
    }

}
