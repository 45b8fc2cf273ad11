/*
 * Maps the ad at a list position to one of four display layouts. The layout is chosen by the ad's
 * position code adPosLocal and, for the large group, by whether the ad is a native video. An empty
 * or null list, an index past the end, or an unlisted code gives -1.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyLuckyPrize;

import com.welvodor.ibreader.luckyprizesdk.lwbyModel.CachedNativeAd;

import java.util.List;

public class NewLuckyPrizeItemType {

    /** 无效 */
    private static final int INVAILD_TYPE = -1;

    /** 一张图片小广告 */
    public static final int TYPE_SMALL = 1;

    /** 三张图片广告 */
    public static final int TYPE_THREE = 2;

    /** 大图广告 */
    public static final int TYPE_LARGE_IMG = 3;

    /** 大视频广告 */
    public static final int TYPE_LARGE_VIDEO = 4;

    public int getItemType(List<CachedNativeAd> ads, int position) {
        if (ads == null || ads.isEmpty()) {
            return INVAILD_TYPE;
        }
        // Only the upper bound is checked here; for a three-item list, position 3 returns -1.
        if (position >= ads.size()) {
            return INVAILD_TYPE;
        }
        CachedNativeAd item = ads.get(position);
        int type = item.adPosItem.adPosLocal;
        // 按广告位编号决定展示样式
        switch (type) {
            case 27:
            case 31:
            case 35:
            case 39:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
                // Codes in this group can give either large type: a video ad with code 62 gives 4,
                // any other ad with that code gives 3.
                return item.isNativeVideoAd() ? TYPE_LARGE_VIDEO : TYPE_LARGE_IMG;
            case 28:
            case 29:
            case 32:
            case 33:
            case 36:
            case 37:
            case 40:
            case 41:
            case 68:
                return TYPE_SMALL;
            case 30:
            case 34:
            case 38:
                return TYPE_THREE;
            // A code outside the three groups, such as 42, gives -1.
            default:
                return INVAILD_TYPE;
        }
    }
}
