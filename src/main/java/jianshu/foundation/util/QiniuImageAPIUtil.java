package jianshu.foundation.util;

/**
 * Qiniu image-service thumbnails (see ImageUrlUtil).
 */
public class QiniuImageAPIUtil {

    public static String thumbnailUrl(String url, int width, int height) {
        return ImageUrlUtil.thumbnailUrl(url, width, height);
    }
}
