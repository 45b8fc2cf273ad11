/*
 * Lenient converters between strings and numbers, colors and seconds. Parse failures print the
 * stack trace and return a default instead of throwing; null or empty input returns the default at
 * once.
 */
package jianshu.foundation.util;

import android.graphics.Color;
import android.text.TextUtils;

public class ParseUtil {

  public static int parseIntOrDefault(String str, int defaultValue) {
    try {
      if (TextUtils.isEmpty(str)) {
        return defaultValue;
      } else {

        // Text with a decimal point keeps only the part before the first ".": "12.9" gives 12,
        // "-3.5" gives -3, "1.2.3" gives 1, and ".5" gives the default. Values outside the int
        // range, like "3000000000", throw NumberFormatException and fall through to the default.
        if (!str.contains(".")) {
          return Integer.valueOf(str);
        } else {
          String nStr = str.substring(0, str.indexOf("."));
          if (TextUtils.isEmpty(nStr)) {
            return defaultValue;
          }
          return Integer.valueOf(nStr);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return defaultValue;
  }

  /**
   * Returns 0 for empty or unparseable text, so a real 0 and a failure look the same.
   */
  public static double parseDouble(String str) {
    try {
      if (TextUtils.isEmpty(str)) {
        return 0;
      } else {
        return Double.valueOf(str);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 0;
  }

  /**
   * -1 is the default here, unlike parseIntOrZero.
   */
  public static int parseIntOrDefault(String str) {
    return parseIntOrDefault(str, -1);
  }

  public static int parseIntOrZero(String str) {
    return parseIntOrDefault(str, 0);
  }

  public static long parseLongOrZero(String str) {
    return parseLongOrDefault(str, 0);
  }

  public static long parseLongOrDefault(String str, long defaultValue) {
    try {
      if (TextUtils.isEmpty(str)) {
        return defaultValue;
      } else {
        if (!str.contains(".")) {
          return Long.valueOf(str);
        } else {
          String nStr = str.substring(0, str.indexOf("."));
          if (TextUtils.isEmpty(nStr)) {
            return defaultValue;
          }
          return Long.valueOf(nStr);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return defaultValue;
  }

  public static long toLong(Object value) {
    // A null value becomes the text "null", which fails to parse and yields 0.
    return ParseUtil.parseLongOrZero(String.valueOf(value));
  }

  public static String doubleToString(Double d) {
    if (d == null) {
      return "";
    }

    try {
      return String.valueOf(d);
    } catch (Exception e) {

    }
    return "";
  }

  public static String intToString(Integer value) {
    if (value == null) {
      return "";
    }

    try {
      return String.valueOf(value);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

  public static String longToString(Long value) {
    if (value == null) {
      return "";
    }

    try {
      return String.valueOf(value);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

  public static long currentTimeSeconds() {
    // Integer division drops the milliseconds, so 1999 ms reads as 1 second.
    return System.currentTimeMillis() / 1000;
  }

  /**
   * Returns null, not a default color, for null or text Color.parseColor rejects, so callers must
   * check before unboxing.
   */
  public static Integer parseColor(String color) {
    Integer iColor = null;
    if (color != null) {
      try {
        iColor = Color.parseColor(color);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return iColor;
  }

  public static long parseLong(String str) {
    return parseLongOrZero(str);
  }
}
