package jianshu.foundation.util;

/**
 * Header and query values URL-encoded as UTF-8, so non-ASCII text is safe in them.
 */
public class HeaderValueUtils {

    public static String encode(String value) {
        return URLEncoderUtil.utf8Encode(value);
    }
}
