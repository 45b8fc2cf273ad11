package jianshu.foundation.util;

public class NumberUtil {

    /**
     * 0 when the text is not a number.
     */
    public static int parseInt(String text) {
        return ParseUtil.parseIntOrZero(text);
    }

    public static long parseLong(String text) {
        return ParseUtil.parseLongOrZero(text);
    }

    public static String format(Integer value) {
        return ParseUtil.intToString(value);
    }
}
