/*
 * Static helpers that turn one app event into a flat map of form-style `logs[][...]` keys and pass
 * it to `LogSender` at info, warning or error level. `LogSender` then adds the level and uploads
 * the map. Several helpers also write a local log line, but only when `LogUtil` reports that
 * logging is enabled. `sendAdLog` takes a separate path: it posts a request model through the API
 * service with Rx and does not go through `LogSender`.
 */
package com.sybevik.jianshu.core.logging;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.models.ad.AdLogRequestModel;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jianshu.foundation.AppState;
import jianshu.foundation.event.RxObserver;
import jianshu.foundation.event.RxSchedulers;
import jianshu.foundation.util.LogUtil;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LogReporter {

    /**
     * A null config is sent as an empty string.
     */
    public static void logEditorConfigChange(String newConfig) {
        Map<String, String> log = new HashMap<>();
        log.put("logs[][module]", "EDITOR_CONFIGURATION_CHANGE");
        log.put("logs[][newConfig]", newConfig == null ? "" : newConfig);
        LogSender.logInfo(log);
    }

    /**
     * The url and reason are put as given, including nulls.
     */
    public static void logHttpError(String url, String errorReason) {
        if(LogUtil.isEnabled()) {
            LogUtil.logInfo("jianShuLogger", "WebViewClient onReceivedHttpError url  " + url + " errorReason " + errorReason);
        }
        Map<String, String> log = new HashMap<>();
        log.put("logs[][log_type_key]", "onReceivedHttpError");
        log.put("logs[][url]", url);
        log.put("logs[][msg]", errorReason);
        LogSender.logError(log);
    }


    /**
     * Same event name as `logHttpError`, but stored under editor-prefixed keys.
     */
    public static void logEditorHttpError(String url, String errorReason) {
        if(LogUtil.isEnabled()) {
            LogUtil.logInfo("jianShuLogger", "WebViewClient onReceivedHttpError url  " + url + " errorReason " + errorReason);
        }
        Map<String, String> log = new HashMap<>();
        log.put("logs[][editor_type]", "onReceivedHttpError");
        log.put("logs[][editor_url]", url);
        log.put("logs[][editor_msg]", errorReason);
        LogSender.logError(log);
    }

    /**
     * Null arguments are replaced by the literal text "null".
     */
    public static void logEditorUploadImageError(String pName, String pValue) {
        Map<String, String> log = new HashMap<>();
        log.put("logs[][module]", "EDITOR_UPLOAD_IMAGE_ERROR");
        log.put("logs[][pName]", pName == null ? "null" : pName);
        log.put("logs[][pValue]", pValue == null ? "null" : pValue);
        LogSender.logError(log);
    }

    /**
     * The local line reuses the HTTP-error wording; the uploaded type key is `onReceivedSSLError`.
     */
    public static void logSslError(String url, String errorReason) {
        if(LogUtil.isEnabled()) {
            LogUtil.logInfo("jianShuLogger", "WebViewClient onReceivedHttpError url  " + url + " errorReason " + errorReason);
        }
        Map<String, String> log = new HashMap<>();
        log.put("logs[][log_type_key]", "onReceivedSSLError");
        log.put("logs[][url]", url);
        log.put("logs[][msg]", errorReason);
        LogSender.logError(log);
    }

    /**
     * A null key becomes an empty string; the message is put as given.
     */
    public static void logKeyMessage(String key, String message) {
        Map<String, String> log = new HashMap<>();
        log.put("logs[][log_type_key]", key == null ? "" : key);
        log.put("logs[][message]", message);
        LogSender.logInfo(log);
    }

    /**
     * Besides the image fields, this attaches CPU architecture and memory state to help explain
     * the failure.
     */
    public static void logInsertImageFailed(String url, String id, boolean isSuc) {
        Map<String, String> log = new HashMap<>();
        log.put("logs[][module]", "EDITOR_INSERT_IMAGE_FAILED");
        log.put("logs[][imageId]", url == null ? "null" : url);
        log.put("logs[][recreate]", String.valueOf(isSuc));
        log.put("logs[][imageUrl]", id == null ? "null" : id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] supportedAbis = Build.SUPPORTED_ABIS;
            // On API 21 and up, every ABI is appended with a trailing comma, so `{arm64-v8a,
            // armeabi-v7a}` gives "arm64-v8a,armeabi-v7a," and an empty array gives "".
            StringBuilder cpuInfo = new StringBuilder();
            if (supportedAbis != null && supportedAbis.length > 0) {
                for (String arc : supportedAbis) {
                    cpuInfo.append(arc).append(",");
                }
            }
            log.put("logs[][cpu_arc]", cpuInfo.toString());
        } else {
            // Older devices expose only the single primary ABI.
            log.put("logs[][cpu_arc]", Build.CPU_ABI);
        }
        // Requires `AppState` to hold a Context; the memory figures come from `ActivityManager`.
        final Context context = AppState.getContext();
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        log.put("logs[][availableMem]", String.valueOf(mi.availMem));
        log.put("logs[][isLow]", String.valueOf(mi.lowMemory));
        // `totalMem` exists only from API 16, so it is added only on those versions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            log.put("logs[][totalMem]", String.valueOf(mi.totalMem));
        }
        LogSender.logError(log);
    }

    public static void logMessage(String message) {
        Map<String, String> log = new HashMap<>();
        log.put("logs[][message]", message);
        LogSender.logInfo(log);
    }

    /**
     * Null content is sent as "null " with a trailing space, and the entry is sent at warning
     * level.
     */
    public static void logPasteFailed(String url) {
        Map<String, String> log = new HashMap<>();
        log.put("logs[][message]", "EDITOR_PASTE_NOT_WORK");
        log.put("logs[][paste_content]", url == null ? "null " : url);
        LogSender.logWarning(log);
    }

    public static void logSignatureException(String message) {
        Map<String, String> log = new HashMap<>();
        log.put("logs[][log_type_key]", "signature_exception");
        log.put("logs[][message]", message);
        LogSender.logError(log);
    }

    public static void logV6Environment(String url) {
        Map<String, String> log = new HashMap<>();
        log.put("logs[][message]", "USING_V6_ENVIRONMENT");
        LogSender.logInfo(log);
    }

    /**
     * Builds one multi-line message with labelled sections for the request url and headers, the
     * response body and headers, and the retries left.
     */
    public static void logDiskCacheImageRequestFailure(Request request, Response response, int restOfRetryCount) {
        Map<String, String> log = new HashMap<>();
        log.put("logs[][log_type_key]", "DiskCacheImageFailed");
        log.put("logs[][log_exception_type]", "request_failed");
        log.put("logs[][log_exception_url]", request.url().toString());

        StringBuilder sb = new StringBuilder();
        sb.append("[request url]:\n");
        sb.append(request.url().toString()).append("\n");
        sb.append("[request headers]:\n");
        sb.append(request.headers().toString()).append("\n");
        String stringBody = "null";
        try {
            // `bytes()` reads and consumes the whole body, so the response body cannot be read
            // again afterwards; on IOException the section keeps the text "null".
            byte[] body = response.body().bytes();
            // Decodes with the platform default charset.
            stringBody = new String(body);
        } catch (IOException e) {
            e.printStackTrace();
        }
        sb.append("[response body]:\n");
        sb.append(stringBody).append("\n");
        sb.append("[response headers]:\n");
        sb.append(response.headers().toString()).append("\n");
        sb.append("[request restOfRetryCount]:\n");
        sb.append(restOfRetryCount).append("\n");
        log.put("logs[][message]", sb.toString());
        if(LogUtil.isEnabled()) {
            LogUtil.logError("jianShuLogger", "DiskCacheImage download img error request \n" + sb.toString());
        }
        LogSender.logError(log);
    }

    /**
     * `request` may be null, in which case only the message is sent; the url is passed separately
     * so it is recorded either way.
     */
    public static void logDiskCacheImageException(Request request, String url, String message) {
        Map<String, String> log = new HashMap<>();
        log.put("logs[][log_type_key]", "DiskCacheImageFailed");
        log.put("logs[][log_exception_type]", "exception");
        log.put("logs[][log_exception_url]", url);

        StringBuilder sb = new StringBuilder();
        sb.append(message).append("\n");
        if (request != null) {
            sb.append("[request headers]:\n");
            sb.append(request.headers().toString()).append("\n");
        }
        log.put("logs[][message]", sb.toString());
        if(LogUtil.isEnabled()) {
            LogUtil.logError("jianShuLogger", "DiskCacheImage download img error message \n" + message);
        }
        LogSender.logError(log);
    }
    
    /**
     * Both hashes are sent as given, alongside a fixed failure marker.
     */
    public static void logChecksumFailed(String rSha1, String nSha1) {
        Map<String, String> log = new HashMap<>();
        log.put("logs[][remoteSha]", rSha1);
        log.put("logs[][nativeSha]", nSha1);
        log.put("logs[][message]", "CHECK_SUM_FAILED");
        LogSender.logError(log);
    }

    /**
     * Posts the model directly, so it carries no level key; `compose` applies the shared
     * schedulers, and `onNext` only delegates to `RxObserver`, so the response is otherwise
     * ignored.
     */
    public static void sendAdLog(AdLogRequestModel model) {
        HttpClientManager.getApiService()
                .postAdLog(model)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new RxObserver<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        super.onNext(responseBody);
                    }
                });
    }
}
