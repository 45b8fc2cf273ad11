package com.sybevik.jianshu.util;

/**
 * The app's count formatting ({@link jianshu.foundation.util.NumberFormatUtil}) under the name that older screens import.
 */
public class NumberFormatUtil extends jianshu.foundation.util.NumberFormatUtil {

    public static String formatNumber(long value) {
        return formatCount(value);
    }
}
