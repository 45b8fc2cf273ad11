package com.sybevik.jianshu.common.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Sizes in dp to pixels (see AssetUtil)
 */
public class DimenUtil extends AssetUtil {

    public static int toPx(float dp) {
        return dp2px(dp);
    }

    public static int dp2px(Context context, float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()) + 0.5F);
    }
}
