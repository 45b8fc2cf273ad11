package com.sybevik.jianshu.util;

import jianshu.foundation.util.ImageUrlUtil;

/**
 * Sized addresses of uploaded images ({@link ImageUrlUtil}).
 */
public class ImageUrlUtils {

    public static String getResizedUrl(String url, int width, int height) {
        return ImageUrlUtil.resizedImageUrl(url, width, height);
    }

    public static String getThumbnailUrl(String url, int width, int height) {
        return ImageUrlUtil.thumbnailUrl(url, width, height);
    }

    public static String getThumbUrl(String url, int width) {
        return ImageUrlUtil.imageUrlWithWidth(url, width);
    }

    /** A protocol-relative address ("//host/x") gets https. */
    public static String fixImageUrl(String url) {
        return ImageUrlUtil.withHttpsPrefix(url);
    }
}
