/*
 * Reports client-side failures and events to the server as flat string maps. Each method builds a
 * new HashMap whose keys all use the logs[][name] form, fills in the fields for one event, and
 * hands it to LogOnServerUtil, which adds the level and posts it. No state is kept between calls.
 * Most methods report at error level, logEditorConfigChange at info level and logPasteNotWorking
 * at warning level. Several methods also write the same details to the local Logger, but only when
 * it is enabled, so server reporting does not depend on local logging.
 */
package com.sybevik.jianshu.support.logger;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import okhttp3.Request;
import okhttp3.Response;

import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.util.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class JianShuLogger {

  /**
   * A null config is sent as an empty string, not as the text null that other methods here use.
   */
  public static void logEditorConfigChange(String newConfig) {
    if (newConfig == null) {
      newConfig = "";
    }
    Map<String, String> extraIta = new HashMap<String, String>();
    extraIta.put(LogOnServerUtil.KEY_MODULE, LogOnServerUtil.MESSAGE_TYPE_EDITOR_CONFIGURATION_CHANGE);
    extraIta.put("logs[][newConfig]", newConfig);
    LogOnServerUtil.log(extraIta);
  }

  public static void logImageUploadingError(String pName, String pValue) {
    Map<String, String> extraIta = new HashMap<>();
    extraIta.put(LogOnServerUtil.KEY_MODULE, LogOnServerUtil.MESSAGE_TYPE_EDITOR_UPLOAD_IMAGE_ERROR);
    // Null arguments become the literal text null, so the map never holds a null value for these
    // keys.
    extraIta.put("logs[][pName]", pName == null ? "null" : pName);
    extraIta.put("logs[][pValue]", pValue == null ? "null" : pValue);
    LogOnServerUtil.logError(extraIta);
  }

  public static void logInsertImageToHtmlFailed(String imgId, String uriString, boolean recreate) {
    Map<String, String> extraIta = new HashMap<>();
    extraIta.put(LogOnServerUtil.KEY_MODULE, LogOnServerUtil.MESSAGE_TYPE_EDITOR_INSERT_IMAGE_FAILED);
    extraIta.put("logs[][imageId]", imgId == null ? "null" : imgId);
    extraIta.put("logs[][recreate]", String.valueOf(recreate));
    extraIta.put("logs[][imageUrl]", uriString == null ? "null" : uriString);
    // On Lollipop and later the ABI list is joined with a comma after every entry. For example,
    // {arm64-v8a, armeabi-v7a} gives arm64-v8a,armeabi-v7a, and an empty array gives an empty
    // string. Older versions send the single Build.CPU_ABI value.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      String[] pABIArray = Build.SUPPORTED_ABIS;
      StringBuilder pABI = new StringBuilder();
      if (pABIArray != null && pABIArray.length > 0) {
        for (int i = 0; i < pABIArray.length; i++) {
          pABI.append(pABIArray[i]).append(",");
        }
      }
      extraIta.put("logs[][cpu_arc]", pABI.toString());
    } else {
      extraIta.put("logs[][cpu_arc]", Build.CPU_ABI);
    }

    // The application context supplies the ActivityManager. getMemoryInfo fills the passed
    // MemoryInfo in place, so its fields are read only after that call.
    Context context = JSMainApplication.getAppContext();
    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    activityManager.getMemoryInfo(memoryInfo);
    extraIta.put("logs[][availableMem]", String.valueOf(memoryInfo.availMem));
    extraIta.put("logs[][isLow]", String.valueOf(memoryInfo.lowMemory));
    // totalMem is read only from Jelly Bean on, where that field exists; older devices send no
    // totalMem key.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      extraIta.put("logs[][totalMem]", String.valueOf(memoryInfo.totalMem));
    }

    LogOnServerUtil.logError(extraIta);
  }

  /**
   * Builds one text message holding the request URL and headers plus the response body and
   * headers, so the report covers both sides of the failed image download.
   */
  public static void logCacheImageFailed(Request request, Response response) {
    Map<String, String> extraItem = new HashMap<>();
    extraItem.put("logs[][log_type_key]", "DiskCacheImageFailed");
    extraItem.put("logs[][log_exception_type]", "request_failed");
    extraItem.put("logs[][log_exception_url]", request.url().toString());

    StringBuilder message = new StringBuilder();
    message.append("[request url]:\n").append(request.url().toString()).append("\n");
    message.append("[request headers]:\n").append(request.headers().toString()).append("\n");
    // The body stays the text null if reading it throws IOException; the stack trace is printed
    // and reporting goes on.
    String body = "null";
    try {
      // Reading bytes() consumes the OkHttp response body, so it cannot be read again after this
      // call.
      body = new String(response.body().bytes());
    } catch (IOException e) {
      e.printStackTrace();
    }
    message.append("[response body]:\n").append(body).append("\n");
    message.append("[response headers]:\n").append(response.headers().toString()).append("\n");
    extraItem.put("logs[][message]", message.toString());
    if (Logger.isEnabled()) {
      Logger.debug("jianShuLogger", "DiskCacheImage download img error request \n" + message.toString());
    }
    LogOnServerUtil.logError(extraItem);
  }

  /**
   * Uses the same log_type_key as logCacheImageFailed but sets log_exception_type to exception, so
   * the two failure paths can be told apart.
   */
  public static void logCacheImageException(String url, String errorMessage) {
    Map<String, String> extraItem = new HashMap<>();
    extraItem.put("logs[][log_type_key]", "DiskCacheImageFailed");
    extraItem.put("logs[][log_exception_type]", "exception");
    extraItem.put("logs[][log_exception_url]", url);
    extraItem.put(LogOnServerUtil.KEY_MESSAGE, errorMessage);
    if (Logger.isEnabled()) {
      Logger.debug("jianShuLogger", "DiskCacheImage download img error message \n" + errorMessage);
    }
    LogOnServerUtil.logError(extraItem);
  }

  /**
   * Editor HTTP errors use editor_-prefixed keys, while the article variant below uses
   * log_type_key, url and msg.
   */
  public static void logHttpErrorForEditor(String url, String errorInfo) {
    if (Logger.isEnabled()) {
      Logger.warn("jianShuLogger", "WebViewClient onReceivedHttpError url  " + url + " errorReason " + errorInfo);
    }
    Map<String, String> extraItem = new HashMap<>();
    extraItem.put("logs[][editor_type]", "onReceivedHttpError");
    extraItem.put("logs[][editor_url]", url);
    extraItem.put("logs[][editor_msg]", errorInfo);
    LogOnServerUtil.logError(extraItem);
  }

  public static void logHttpErrorForArticle(String url, String errorInfo) {
    if (Logger.isEnabled()) {
      Logger.warn("jianShuLogger", "WebViewClient onReceivedHttpError url  " + url + " errorReason " + errorInfo);
    }
    Map<String, String> extraItem = new HashMap<>();
    extraItem.put("logs[][log_type_key]", "onReceivedHttpError");
    extraItem.put("logs[][url]", url);
    extraItem.put("logs[][msg]", errorInfo);
    LogOnServerUtil.logError(extraItem);
  }

  /**
   * Uses the same keys as logHttpErrorForArticle; only the log_type_key value differs.
   */
  public static void logReceivedSslErrorArticle(String url, String errorInfo) {
    if (Logger.isEnabled()) {
      Logger.warn("jianShuLogger", "WebViewClient onReceivedHttpError url  " + url + " errorReason " + errorInfo);
    }
    Map<String, String> extraItem = new HashMap<>();
    extraItem.put("logs[][log_type_key]", "onReceivedSSLError");
    extraItem.put("logs[][url]", url);
    extraItem.put("logs[][msg]", errorInfo);
    LogOnServerUtil.logError(extraItem);
  }

  /**
   * Only the byte count is sent; the caller decides when the content is too large.
   */
  public static void logWechatShareError(int contentLength) {

    Map<String, String> extraItem = new HashMap<>();
    extraItem.put("logs[][wechat_share_error]", "byte_too_large");
    extraItem.put("logs[][byte_size]", String.valueOf(contentLength));
    LogOnServerUtil.logError(extraItem);
  }

  public static void logExceptionExit(String logString) {
    Map<String, String> extraItem = new HashMap<>();
    extraItem.put("logs[][error_type]", "exception_exit");
    extraItem.put("logs[][message]", logString);
    LogOnServerUtil.logError(extraItem);
  }

  public static void logSignatureException(String logString) {
    Map<String, String> extraItem = new HashMap<>();
    extraItem.put("logs[][log_type_key]", "signature_exception");
    extraItem.put("logs[][message]", logString);
    LogOnServerUtil.logError(extraItem);
  }

  /**
   * Both hashes are sent side by side. The message field holds the check-sum type constant, and
   * this method sets no module key.
   */
  public static void logCheckSumFailed(String remoteSha256, String nativeSha256) {
    Map<String, String> detailedInformation = new HashMap<>();
    detailedInformation.put("logs[][remoteSha]", remoteSha256);
    detailedInformation.put("logs[][nativeSha]", nativeSha256);
    detailedInformation.put("logs[][message]", LogOnServerUtil.MESSAGE_TYPE_CHECK_SUM_FAILED);
    LogOnServerUtil.logError(detailedInformation);
  }

  /**
   * Reported at warning level, unlike the error-level methods around it.
   */
  public static void logPasteNotWorking(String pasteContent) {
    Map<String, String> detailedInformation = new HashMap<>();
    detailedInformation.put("logs[][message]", LogOnServerUtil.MESSAGE_TYPE_EDITOR_PASTE_NOT_WORK);
    detailedInformation.put("logs[][paste_content]", (pasteContent == null ? "null " : pasteContent));
    LogOnServerUtil.logWarning(detailedInformation);
  }

  public static void logCropImageFailed(String path, String errorMsg) {
    Map<String, String> detailedInformation = new HashMap<>();
    detailedInformation.put("logs[][message]", LogOnServerUtil.MESSAGE_TYPE_CROP_IMAGE_FAILED);
    detailedInformation.put("logs[][path]", path);
    detailedInformation.put("logs[][error_msg]", (errorMsg == null ? "null" : errorMsg));
    LogOnServerUtil.logError(detailedInformation);
  }

  /**
   * Sends a message, log_type_key editor_oom and the error text, with null text sent as null.
   */
  public static void logEditorOOM(String errorMsg) {
    Map<String, String> detailedInformation = new HashMap<>();
    detailedInformation.put("logs[][message]", LogOnServerUtil.MESSAGE_TYPE_CROP_IMAGE_FAILED);
    detailedInformation.put("logs[][log_type_key]", "editor_oom");
    detailedInformation.put("logs[][error_msg]", (errorMsg == null ? "null" : errorMsg));
    LogOnServerUtil.logError(detailedInformation);
  }

  /**
   * Status, action and msg are put as given, so null arguments reach the map as null values.
   */
  public static void logAddToCollectionFailed(String collectionStatus, String collectionAction, String msg) {
    Map<String, String> detailedInformation = new HashMap<>();
    detailedInformation.put("logs[][message]", LogOnServerUtil.MESSAGE_TYPE_ADD_COLLECTION_FAILED);
    detailedInformation.put("logs[][log_type_key]", "add_collection_failed");
    detailedInformation.put("logs[][collection_status]", collectionStatus);
    detailedInformation.put("logs[][action]", collectionAction);
    detailedInformation.put("logs[][msg]", msg);
    LogOnServerUtil.logError(detailedInformation);
  }

}
