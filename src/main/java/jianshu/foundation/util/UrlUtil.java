package jianshu.foundation.util;

/**
 * Image and page URLs (the rules are ImageUrlUtil's).
 */
public class UrlUtil {

    public static String getResizedUrl(String url, int width, int height) {
        return ImageUrlUtil.resizedImageUrl(url, width, height);
    }

    public static String getResizedImageUrl(String url, int width, int height) {
        return ImageUrlUtil.resizedImageUrl(url, width, height);
    }

    public static String resizeUrl(String url, int width) {
        return ImageUrlUtil.imageUrlWithWidth(url, width);
    }

    public static String normalizeUrl(String url) {
        return ImageUrlUtil.ensureHttpsUrl(url);
    }

    public static String getValidUrl(String url) {
        return ImageUrlUtil.ensureHttpsUrl(url);
    }

    public static boolean isValidUrl(String url) {
        return ImageUrlUtil.isValidUrl(url);
    }

    public static String fixUrl(String url) {
        return ImageUrlUtil.withHttpsPrefix(url);
    }
}
