package com.sybevik.jianshu.util;

import android.content.Context;
import android.view.View;

import jianshu.foundation.util.ImageUrlUtil;

/**
 * The API addresses of {@link ApiUrls}, with the sized avatar and image addresses.
 */
public class AvatarUrlUtil extends ApiUrls {

    public static String signUrl(String url) {
        return appendCommonParams(url);
    }

    public static String sign(String url) {
        return appendCommonParams(url);
    }

    /** The avatar at widthDip density-independent pixels square. */
    public static String getAvatarUrl(String avatar, int widthDip, Context context) {
        int px = KeyboardUtils.dp2px(context, widthDip);
        return ImageUrlUtil.resizedImageUrl(avatar, px, px);
    }

    /** The image sized to the view, or to the given size before the view is laid out. */
    public static String getThumbUrl(String url, View view, int width, int height) {
        return ImageUrlUtil.viewImageUrl(url, view, width, height);
    }

    public static String buildAvatarUrl(String url, View view, int width, int height) {
        return getThumbUrl(url, view, width, height);
    }

    public static String getResizedUrl(String url, int width) {
        return ImageUrlUtil.imageUrlWithWidth(url, width);
    }
}
