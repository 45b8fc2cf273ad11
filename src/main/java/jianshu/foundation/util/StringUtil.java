package jianshu.foundation.util;

public class StringUtil {

    /**
     * Text of a value; null gives "".
     */
    public static String toString(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    public static String formatUrl(String url) {
        return ImageUrlUtil.withHttpsPrefix(url);
    }
}
