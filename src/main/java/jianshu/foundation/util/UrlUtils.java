package jianshu.foundation.util;

/**
 * Image and page URLs (the rules are ImageUrlUtil's).
 */
public class UrlUtils {

    public static boolean isUploadImageUrl(String url) {
        return ImageUrlUtil.isUploadImageHost(url);
    }

    public static String getThumbnailUrl(String url, int width, int height) {
        return ImageUrlUtil.thumbnailUrl(url, width, height);
    }

    public static String getResizedImageUrl(String url, int width, int height) {
        return ImageUrlUtil.resizedImageUrl(url, width, height);
    }

    public static String resizeUrl(String url, int width) {
        return ImageUrlUtil.imageUrlWithWidth(url, width);
    }

    public static String toValidNetworkUrl(String url) {
        return ImageUrlUtil.ensureHttpsUrl(url);
    }

    public static String getValidNetworkUrl(String url) {
        return ImageUrlUtil.ensureHttpsUrl(url);
    }

    public static String normalizeUrl(String url) {
        return ImageUrlUtil.ensureHttpsUrl(url);
    }

    public static boolean isUrl(String url) {
        return ImageUrlUtil.isValidUrl(url);
    }
}
