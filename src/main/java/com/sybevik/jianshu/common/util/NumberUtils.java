/*
 * Static numeric helpers: clamping, linear range mapping, and compact count labels for display.
 */
package com.sybevik.jianshu.common.util;

import java.util.Locale;

public class NumberUtils {

    public static double clamp(double value, double min, double max) {
        return Math.min(Math.max(value, min), max);
    }

    public static double mapRange(double x, double oldMin, double oldMax, double newMin, double newMax) {
        return newMin + ((x - oldMin) / (oldMax - oldMin)) * (newMax - newMin);
    }

    /**
     * Only counts above 1000 are abbreviated, so 1000 prints as "1000". 2000 gives "2k", and 1234
     * gives "1.2k" using the default locale's decimal separator.
     */
    public static String formatCount(int count) {
        if (count > 1000) {
            if (count % 1000 == 0) {
                return count / 1000 + "k";
            }
            float fCount = count / 1000.0f;
            return String.format(Locale.getDefault(), "%.1fk", fCount);
        }

        return String.valueOf(count);
    }
}
