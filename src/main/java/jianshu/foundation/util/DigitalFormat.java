package jianshu.foundation.util;

/**
 * Counts in units of ten thousand ("w") from 10000 on (see NumberFormatUtil.formatIntCount).
 */
public class DigitalFormat {

    public static String formatW(int count) {
        return NumberFormatUtil.formatIntCount(count);
    }
}
