/*
 * Sends a string map of log fields to the server at one of four levels. Every public method ends
 * in logInternal, which stamps the level into the map and passes it to ApiClient.postLog. The
 * one-argument forms supply a new ApiCallback, and logDebug has no form that takes a callback.
 */
package com.sybevik.jianshu.support.logger;

import com.sybevik.jianshu.api.callback.ApiCallback;
import com.sybevik.jianshu.api.client.ApiClient;
import com.sybevik.jianshu.api.entity.BaseResponData;

import java.util.HashMap;
import java.util.Map;

public class LogOnServerUtil {

  /**
   * These constants are map keys and message-type values that callers put into the map before
   * logging.
   */
  public static final String KEY_MODULE = "logs[][module]";

  public static final String KEY_MESSAGE = "logs[][message]";

  public static final String KEY_EXTRA = "logs[][extra]";

  public static final String MESSAGE_TYPE_EDITOR_CONFIGURATION_CHANGE = "EDITOR_CONFIGURATION_CHANGE";

  public static final String MESSAGE_TYPE_HTTP_DNS_ERROR = "HTTP_DNS_ERROR";

  public static final String MESSAGE_TYPE_DOWNLOAD_APP_ERROR = "DOWNLOAD_APP_ERROR";

  public static final String MESSAGE_TYPE_EDITOR_INSERT_IMAGE_FAILED = "EDITOR_INSERT_IMAGE_FAILED";

  public static final String MESSAGE_TYPE_EDITOR_UPLOAD_IMAGE_ERROR = "EDITOR_UPLOAD_IMAGE_ERROR";

  public static final String MESSAGE_TYPE_FAILED_REQUEST = "FAILED_REQUEST";

  public static final String MESSAGE_TYPE_COLLECTION_NOTIFICATION = "COLLECTION_NOTIFICATION";

  public static final String MESSAGE_TYPE_ARTICLE_NOTIFICATION = "ARTICLE_NOTIFICATION";

  public static final String MESSAGE_TYPE_CROP_IMAGE_FAILED = "CROP_IMAGE_FAILED";

  public static final String MESSAGE_TYPE_ANALYSISI_MAP_PROPERTIES_NULL_EXCEPTION = "ANALYSIS_MAP_PROPERTIES_NULL_EXCEPTION";

  public static final String MESSAGE_TYPE_ADD_COLLECTION_FAILED = "ADD_COLLECTION_FAILED";

  public static final String MESSAGE_TYPE_CHECK_SUM_FAILED = "CHECK_SUM_FAILED";

  public static final String MESSAGE_TYPE_EDITOR_PASTE_NOT_WORK = "EDITOR_PASTE_NOT_WORK";

  /**
   * Levels are sent as their decimal text: debug 8, info 4, warning 2 and error 1.
   */
  private static final int LOG_LEVEL_DEBUG = 0x0008;// debug

  private static final int LOG_LEVEL_INFO   = 0x0004;// info

  private static final int LOG_LEVEL_WARNING   = 0x0002;// warning

  private static final int LOG_LEVEL_ERROR     = 0x0001;// 错误

  public static void logError(Map<String, String> extra) {
    logError(extra, new ApiCallback<BaseResponData>());
  }

  public static void logError(Map<String, String> extra,
      ApiCallback<BaseResponData> callback) {
    logInternal(extra, LOG_LEVEL_ERROR, callback);
  }

  public static void logWarning(Map<String, String> extra) {
    logWarning(extra, new ApiCallback<BaseResponData>());
  }

  public static void logWarning(Map<String, String> extra,
      ApiCallback<BaseResponData> callback) {
    logInternal(extra, LOG_LEVEL_WARNING, callback);
  }

  public static void log(Map<String, String> extra) {
    log(extra, new ApiCallback<BaseResponData>());
  }

  public static void log(Map<String, String> extra,
      ApiCallback<BaseResponData> callback) {
    logInternal(extra, LOG_LEVEL_INFO, callback);
  }

  public static void logDebug(Map<String, String> extra) {
    logInternal(extra, LOG_LEVEL_DEBUG, new ApiCallback<BaseResponData>());
  }

  /**
   * The caller's map is changed in place. log_level is added and replaces any value already under
   * that key, so a map reused across calls ends up with the last level. A null map is replaced by
   * an empty one, so only the level is sent. For example, logWarning(map) puts log_level 2 into
   * the map before posting.
   */
  private static void logInternal(Map<String, String> extra, int level,
      ApiCallback<BaseResponData> callback) {
    if (extra == null) {
      extra = new HashMap<>();
    }
    extra.put("logs[][log_level]", String.valueOf(level));
    ApiClient.postLog(extra, callback);
  }
}
