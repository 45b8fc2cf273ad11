package jianshu.foundation.util;

public class DateUtils {

    /**
     * Today as yyyy-MM-dd.
     */
    public static String formatNow() {
        return DateFormatUtil.getToday();
    }

    public static String formatTime(long timestamp, String pattern) {
        return DateFormatUtil.formatWithPattern(timestamp, pattern);
    }

    public static int getDaysSince(long timestamp) {
        return DateFormatUtil.daysSince(timestamp);
    }

    /**
     * A span of seconds as {days, hours, minutes, seconds}; a negative span gives negative parts.
     */
    public static int[] splitDuration(long seconds) {
        return new int[]{(int) (seconds / 86400), (int) (seconds % 86400 / 3600), (int) (seconds % 3600 / 60), (int) (seconds % 60)};
    }
}
