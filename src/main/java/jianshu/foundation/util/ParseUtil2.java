/*
 * Converts boxed numbers to strings, with "" for null, and parses numeric strings. On any failure,
 * including null input, the parsers return -1, so a failure cannot be told apart from a real "-1".
 * Also makes random UUID strings.
 */
package jianshu.foundation.util;

import java.util.UUID;

public final class ParseUtil2 {

    public static String longToString(Long aLong) {
      if (aLong == null) {
        return "";
      }
      try {
        return String.valueOf(aLong);
      } catch (Exception e) {
        return "";
      }
    }

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    public static String integerToString(Integer integer) {
    if (integer == null) {
      return "";
    }

    try {
      return String.valueOf(integer);
    } catch (Exception e) {
      return "";
    }
  }

    /**
     * Double.parseDouble(null) throws NullPointerException rather than NumberFormatException;
     * catching Exception covers both cases.
     */
    public static double parseDoubleOrDefault(String text) {
        try {
            return Double.parseDouble(text);
        } catch (Exception e) {

        }
        return -1;
    }

    public static int parseIntOrDefault(String text) {
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {

        }
        return -1;
    }

    public static long parseLongOrDefault(String text) {
        try {
            return Long.parseLong(text);
        } catch (Exception e) {

        }
        return -1L;
    }
}
