package com.welvodor.overseas.ad.util;

/**
 * @description: 广告位工具类
 */

public class AdPosUtil {
    /**
     * 判断是否为开屏广告类型
     *
     * @param adPos 广告位
     * @return 是否为开屏广告，是：true 否：false
     */
    public static boolean isSplashAdPos(int adPos) {
        // Only position 1 counts as a splash position.
        return adPos == 1;
    }
}
