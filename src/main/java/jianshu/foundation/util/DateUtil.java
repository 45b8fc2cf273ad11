package jianshu.foundation.util;

public class DateUtil {

    public static String format(long timestamp, String pattern) {
        return DateFormatUtil.formatWithPattern(timestamp, pattern);
    }

    public static int daysSince(long timestamp) {
        return DateFormatUtil.daysSince(timestamp);
    }
}
