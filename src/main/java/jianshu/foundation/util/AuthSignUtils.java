package jianshu.foundation.util;

/**
 * Request signatures (MD5 hex of the signed text) and AES key bytes from their Base64 text.
 */
public class AuthSignUtils {

    public static String sign(String text) {
        return Md5Util.md5(text);
    }

    public static String md5(String text) {
        return Md5Util.md5(text);
    }

    public static byte[] toKeyBytes(String key) {
        return Base64Util.decode(key);
    }

    public static byte[] deriveKey(String key) {
        return Base64Util.decode(key);
    }

    public static byte[] encodeKey(String key) {
        return Base64Util.decode(key);
    }
}
