package com.welvodor.overseas.ad.statistics;

/**
 * <br> ClassName:   AdEnumTrack
 * <br> Description: 插屏，banner 打点埋点tag
 */
public enum AdEnumTrack {

    // 开屏
    SPLASH(1, "splash"),
    //信息流广告
    NATIVE(2, "native"),
    //banner广告
    BANNER(3, "banner"),
    //插屏广告
    INTERSTITIAL_AD_TYPE(4, "interstitial"),
    //激励视频
    REWARD_VIDEO(6, "reward_video"),

    ZK_AD_TYPE(7, "zk_ad_type"),
    JI_FEN_AD(8, "ji_fen_ad"),
    DRAW(10, "draw"),
    ;

    /**
     * Numeric type code. The codes are not contiguous: 5 and 9 are not used.
     */
    public final int key;
    /**
     * Tag string written with the event. It must stay stable once events are reported.
     */
    public final String value;


    AdEnumTrack(int key, String value) {
        this.key = key;
        this.value = value;
    }
}
