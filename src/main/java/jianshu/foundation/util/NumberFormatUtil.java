/*
 * Shortens large counts for display with k and w suffixes.
 */
package jianshu.foundation.util;

import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class NumberFormatUtil {

    private final static NavigableMap<Long, String> unitSuffixes = new TreeMap<>();

    static {
        unitSuffixes.put(1000L, "k");
        unitSuffixes.put(10 * 1000L, "w");
    }

    /**
     * The floor entry picks the unit, and dividing by a tenth of it keeps one extra digit. A
     * decimal shows only below 100 and when it is nonzero: 1234 gives 12, so 1.2k; 15000 gives
     * 1.5w; 20000 gives 2w; 1000000 gives 1000, so 100w. Long.MIN_VALUE is nudged by one because
     * its negation overflows.
     */
    public static String formatCount(long value) {
        if (value == Long.MIN_VALUE) return formatCount(Long.MIN_VALUE + 1);
        if (value < 0) return "-" + formatCount(-value);
        if (value < 1000) return Long.toString(value);

        Map.Entry<Long, String> e = unitSuffixes.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        long truncated = value / (divideBy / 10);
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }

    /**
     * Uses only the w suffix, starting at 10000: 30000 gives 3w, and 12345 gives 1.2345, which
     * %.1f rounds to 1.2w.
     */
    public static String formatIntCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        } else if (count % 10000 == 0) {
            int integer = count / 10000;
            return String.format(Locale.getDefault(), "%dw", integer);
        } else {
            float v = count / 10000f;
            return String.format(Locale.getDefault(), "%.1fw", v);
        }
    }

    /*
     * The same rule under the name other modules call.
     */
    public static String format(long value) {
        return formatCount(value);
    }
}
