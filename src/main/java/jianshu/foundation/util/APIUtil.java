/*
 * Builds API request URLs by appending query parameters to a base string. appendCommonParams adds
 * the app name, app version and device id, each URL-encoded, choosing between a leading "&" or
 * none from where the first "?" sits.
 */
package jianshu.foundation.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class APIUtil {
  private static final String USER_KEY_PREFIX = "user:";

  public static enum USER_NOTE_ORDER_BY {
    shared_at, likes_count;
  }

  public static String appendCommonParams(StringBuffer buffer) {
    String appName = APIUtil.urlEncode(ScreenUtils.getAppName());
    String appVersion = APIUtil.urlEncode(ScreenUtils.getAppVersion() + "");
    String deviceId = DeviceIdUtil.getDeviceId();
    deviceId = APIUtil.urlEncode(deviceId);

    if (buffer.indexOf("?") == buffer.length() - 1) {
      buffer.append("app[name]=").append(appName);
    } else {
      buffer.append("&app[name]=").append(appName);
    }

    buffer.append("&app[version]=").append(appVersion)
      .append("&device[guid]=").append(deviceId);
    return buffer.toString();
  }

  public static String buildCommonUrl(String original) {
    StringBuffer sb = new StringBuffer();
    sb.append(original);
    sb = new StringBuffer(appendCommonParams(sb));
    return sb.toString();
  }

  public static String urlEncode(String str) {
    String encodeStr = str;
    try {
      // If the charset were unsupported the input string is returned unencoded.
      encodeStr = URLEncoder.encode(str, "utf-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return encodeStr;
  }

  public static String appendCount(String url, int count) {
    // Same rule as appendCommonParams, but tested with endsWith: "u?" becomes "u?count=20",
    // "u?a=1" becomes "u?a=1&count=20".
    if (url.endsWith("?")) {
      url = url + "count=" + count;
    } else {
      url = url + "&count=" + count;
    }
    return url;
  }

  public static String buildUserKey(String userId) {
    return USER_KEY_PREFIX + userId;
  }
}
