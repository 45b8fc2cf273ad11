/*
 * Shared constants: SDK error codes, click interaction types, the splash ad type, and the creative
 * mode values compared against an ad's crType.
 */
package com.welvodor.overseas.ad.impl.bradsdk;

public class BRConstant {

    //SDK网络错误
    public static final int NET_ERROR = 30001;
    //启屏广告广告类型错误
    public static final int SPLASH_TYPE_ERROR = 30002;

    //点击行为类型
    public static final int INTERACTION_LANDING = 0;
    public static final int INTERACTION_APP = 1;

    public static final String AD_TYPE_SPLASH = "100001";


    /**
     * BRAdNative compares these values with crType; splash ads reject 3, 4 and 5, and native ads
     * switch to 5 or 6 for vertical creatives.
     */
    public static final int MODE_IMAGE_LARGE=1;
    public static final int MODE_IMAGE_SMALL=2;
    public static final int MODE_IMAGE_THREE=3;
    public static final int MODE_VIDEO=4;
    public static final int MODE_VIDEO_VERTICAL=5;
    public static final int MODE_IMAGE_VERTICAL=6;
}
