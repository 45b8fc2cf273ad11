package com.sybevik.jianshu.common.util;

/**
 * Sizes in dp to pixels (see AssetUtil)
 */
public class DimenUtil extends AssetUtil {

    public static int toPx(float dp) {
        return dp2px(dp);
    }
}
