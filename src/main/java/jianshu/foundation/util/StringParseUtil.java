package jianshu.foundation.util;

public class StringParseUtil {

    public static String longToString(Long value) {
        return ParseUtil.longToString(value);
    }
}
