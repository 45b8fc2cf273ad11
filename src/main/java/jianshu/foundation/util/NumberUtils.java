package jianshu.foundation.util;

public class NumberUtils {

    public static String longToString(Long value) {
        return ParseUtil.longToString(value);
    }
}
