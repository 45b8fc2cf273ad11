package com.welvodor.overseas.ad.reward.video;

/**
 * 存储key
 */
public class BKPreference {
    /**
     * 热启动广告配置信息的key
     */
    public static final String KEY_AD_CONFIG_HOT_START_MILLI = "KEY_AD_CONFIG_HOT_START_MILLI";
    /**
     * 底部广告的误触时间记录
     */
    public static final String KEY_BOTTOM_AD_CLICK_TIME = "KEY_BOTTOM_AD_CLICK_TIME";
    /**
     * 激励视频的误触时间记录
     */
    public static final String KEY_REWARD_VIDEO_CLICK_TIME = "KEY_REWARD_VIDEO_CLICK_TIME";

    /**
     * 设备IMEI
     */
    public static final String KEY_DEVICES_IMEI = "KEY_DEVICES_IMEI";
    public static final String KEY_HAS_GET_IMEI = "KEY_HAS_GET_IMEI";

    /**
     * 设备MAC地址
     */
    public static final String KEY_DEVICES_MAC_ADDRESS = "KEY_DEVICES_MAC_ADDRESS";
    public static final String KEY_HAS_GET_MAC_ADDRESS = "KEY_HAS_GET_MAC_ADDRESS";

    /**
     * 设备Android ID
     */
    public static final String KEY_DEVICES_ANDROID_ID = "KEY_DEVICES_ANDROID_ID";
    public static final String KEY_HAS_GET_ANDROID_ID = "KEY_HAS_GET_ANDROID_ID";

    /**
     * 闪屏冷启动广告配置信息
     */
    public static final String KEY_SPLASH_COLD_AD_POS_DATA = "KEY_SPLASH_COLD_AD_POS_DATA";
    /**
     * 是否已执行过deeplink
     */
    public static final String IS_EXECUTED_DEEPLINK = "is_executed_deeplink";
    /**
     * 安装时间
     */
    public static final String CONST_INSTALLED_TIME = "first_install_time";
    /**
     * 首次安装的应用
     */
    public static final String CONST_INSTALLED_APP = "first_install_app";

}
