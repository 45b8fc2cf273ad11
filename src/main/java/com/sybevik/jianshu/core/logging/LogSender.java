/*
 * Sends log maps to the server at three levels, each with an optional callback. The one-argument
 * forms pass a `DefaultHttpCallback` whose `onFailure` is empty, so upload failures are silently
 * dropped. Every path ends in `sendWithLevel`, which tags the map with a numeric level (error 1,
 * warning 2, info 4) and hands it to `ApiManager.uploadLogs`.
 */
package com.sybevik.jianshu.core.logging;

import java.util.HashMap;
import java.util.Map;

import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.callback.HttpCallback;

import okhttp3.ResponseBody;

public class LogSender {
    public static void logInfo(final Map<String, String> paramsRaw) {
        logInfo(paramsRaw, new DefaultHttpCallback<ResponseBody>() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {

            }
        });
    }

    public static void logError(final Map<String, String> paramsRaw) {
        logError(paramsRaw, new DefaultHttpCallback<ResponseBody>() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {

            }
        });
    }

    public static void logWarning(final Map<String, String> paramsRaw) {
        logWarning(paramsRaw, new DefaultHttpCallback<ResponseBody>() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {

            }
        });
    }

    public static void logInfo(final Map<String, String> paramsRaw, HttpCallback<ResponseBody> callback) {
        sendWithLevel(paramsRaw, 4, callback);
    }

    public static void logError(final Map<String, String> paramsRaw, HttpCallback<ResponseBody> callback) {
        sendWithLevel(paramsRaw, 1, callback);
    }

    public static void logWarning(final Map<String, String> paramsRaw, HttpCallback<ResponseBody> callback) {
        sendWithLevel(paramsRaw, 2, callback);
    }

    /**
     * A null map is replaced by a new one holding only the level. A non-null map has the level key
     * written into the caller's own map, so reusing one map for two sends keeps the later level.
     */
    private static void sendWithLevel(final Map<String, String> paramsRaw, int level, HttpCallback<ResponseBody> callback) {
        Map<String, String> params = paramsRaw;
        if (params == null) {
            params = new HashMap<>();
        }

        params.put("logs[][log_level]", String.valueOf(level));

        ApiManager.uploadLogs(params, callback);
    }
}
