/*
 * Builds the common head of a behavior-log line by appending bracketed segments onto a caller's
 * StringBuffer: user, IP and time placeholders, device info and the current time. Each segment is
 * wrapped by genePrefix and geneSuffix, which subclasses can override to change the framing.
 * Device info is read from the app version and a stored "ads_oaid" setting.
 */
package com.welvodor.overseas.ad.log;

import com.welvodor.overseas.ad.util.Tools;

import jianshu.foundation.util.SettingsPrefs;

/**
 * 行为日志帮助类
 */
public abstract class BasesLogInfoHelper {

    protected static final String LOG_PREFIX = new String("[");
    protected static final String LOG_SUFFIX = "] ";
    /**
     * Holds the same text as LOG_SUFFIX but is a separate constant, returned by geneEndSuffix.
     */
    protected static final String LOG_END_SUFFIX = "] ";

    // 开屏广告
    public static final String AD_SPLASH = "ad_splash";
    // 广告位请求
    public static final String AD_POS_REQUEST = "ad_pos_req";
    // 广告填充
    public static final String AD_FETCH = "ad_fetch";
    public static final String AD_FETCH_STOP = "ad_fetch_stop";
    public static final String AD_FETCH_SUCCESS = "ad_fetch_success";
    public static final String AD_FETCH_FAIL = "ad_fetch_fail";
    // 广告点击
    public static final String AD_CLICK = "ad_click";
    public static final String AD_MIS_TOUCH_CLICK = "ad_mis_touch_click";
    // 广告曝光
    public static final String AD_EXPOSURE = "ad_exposure";
    //广告过期
    public static final String AD_EXPIRED = "ad_expired";
    //不支持的广告类型
    public static final String AD_UN_SUPPORT_CATEGORY = "un_support_category";
    //抽奖广告页面弹出
    public static final String AD_LIST_LUCKY_PRIZE_PAGE = "ad_list_pop";

    /**
     * Type codes are kept as strings, "1" for exposure and "2" for click.
     */
    public static final String EXPOSURE_TYPE = "1";
    public static final String CLICK_TYPE = "2";

    // 依次追加用户、IP、设备信息、时间占位及当前时间，每段都带前后缀
    public StringBuffer getCurrentBuffer(StringBuffer logBuilder) {
        // Appends to the caller's buffer without clearing it and returns the same object, giving
        // for example "[__USER_ID__] [__IP__] [version=…;duk=…;] [__TIME__] [<now>] ".
        logBuilder.append(genePrefix());
        logBuilder.append("__USER_ID__");
        logBuilder.append(geneSuffix());
        logBuilder.append(genePrefix());
        logBuilder.append("__IP__");
        logBuilder.append(geneSuffix());
        logBuilder.append(genePrefix());
        logBuilder.append(getDeviceInfo());
        logBuilder.append(geneSuffix());
        logBuilder.append(genePrefix());
        logBuilder.append("__TIME__");
        logBuilder.append(geneSuffix());
        logBuilder.append(genePrefix());
        logBuilder.append(Tools.getCurrentDateTime());
        logBuilder.append(geneSuffix());
        return logBuilder;
    }

    public String genePrefix() {
        return LOG_PREFIX;
    }

    public String geneEndSuffix() {
        return LOG_END_SUFFIX;
    }

    public String geneSuffix() {
        return LOG_SUFFIX;
    }

    private String getDeviceInfo() {
        // If this returns null, StringBuilder.append writes the text "null" after "duk=".
        String oaid = SettingsPrefs.getString2("ads_oaid");
        StringBuilder deviceInfoBuilder = new StringBuilder();
        deviceInfoBuilder.append("version=").append(Tools.getVersion()).append(";");
        deviceInfoBuilder.append("duk=").append(oaid).append(";");
        return deviceInfoBuilder.toString();
    }

}
