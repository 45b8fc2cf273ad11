/*
 * Constant table for one ad reporting endpoint: its base URL, media credentials, ad slot ids per
 * placement, request parameter key names and macro placeholders for substitution. It holds only
 * compile-time constants and builds no requests itself.
 */
package com.obrovan.jshulib.ad.vendor

/**
 * Every member is const, so each value is inlined where it is used.
 */
object AdsReportAction {
    //请求地址
    const val BEIYE_BASE_URL = "http://raddus.bayescom.com/raddus"

    //平台id
    const val mediaId = "YOUR_MEDIA_ID"
    //平台key
    const val mediaKey = "YOUR_MEDIA_KEY"

    //app启动开屏广告
    const val SPLASH_AD_ID = "10001437"

    //正文feed流广告id
    const val ARTICLE_AD_ID = "10001957"

    //正文底部文章详情流广告
    const val FLOW_AD_ID = "10001445"

    //我的页面
    const val MY_TAB_BANNER_AD_ID = "10002507"

    //信息页面
    const val MESSAGE_TAB_BANNER_AD_ID = "10002498"

    //请求参数的key
    //广告位ID
    const val PARAM_KEY_adspotid = "adspotid"
    //请求时间戳
    const val PARAM_KEY_time = "time"
    //应用 ID
    const val PARAM_KEY_appid = "appid"
    //应用版本
    const val PARAM_KEY_appver = "appver"
    //SDK版本
    const val PARAM_KEY_VERSION = "version"
    //token
    const val PARAM_KEY_token = "token"
    // Android ID：设备标识码以及尽可能多地包含设备信息
    const val PARAM_KEY_devicetype = "devicetype"
    /**
     * Remaining device and request keys; each value is the lower-case name after PARAM_KEY_.
     */
    const val PARAM_KEY_ip = "ip"
    const val PARAM_KEY_ua = "ua"
    const val PARAM_KEY_androidid = "androidid"
    const val PARAM_KEY_oaid = "oaid"
    const val PARAM_KEY_sw = "sw"
    const val PARAM_KEY_sh = "sh"
    const val PARAM_KEY_ppi = "ppi"
    const val PARAM_KEY_carrier = "carrier"
    const val PARAM_KEY_make = "make"
    const val PARAM_KEY_model = "model"
    const val PARAM_KEY_os = "os"
    const val PARAM_KEY_osv = "osv"
    const val PARAM_KEY_network = "network"
    const val PARAM_KEY_reqid = "reqid"
    //mac地址
    const val PARAM_KEY_mac = "mac"

    //宏替换的参数
    const val DOWN_X = "__DOWN_X__"
    /**
     * Press and release coordinates, in the same double-underscore form as the other macros.
     */
    const val DOWN_Y = "__DOWN_Y__"
    const val UP_X = "__UP_X__"
    const val UP_Y = "__UP_Y__"
    const val CLICK_TIME = "__CLICK_TIME__"   //点击时间
    const val READY_TIME = "__READY_TIME__"   //页面加载就绪时间
    const val SHOW_TIME = "__SHOW_TIME__"   //展示曝光时间
    const val RESPONSE_TIME = "__RESPONSE_TIME__"   //响应请求时间
    /**
     * Size placeholders, in the same double-underscore form.
     */
    const val WIDTH = "__WIDTH__"
    const val HEIGHT = "__HEIGHT__"
}
