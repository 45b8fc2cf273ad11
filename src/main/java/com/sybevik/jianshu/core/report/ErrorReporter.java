package com.sybevik.jianshu.core.report;

import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;

import java.util.Map;

import okhttp3.ResponseBody;

/**
 * Posts an error log entry ("logs[][...]" fields) to the server's app logs; the answer is not read.
 */
public class ErrorReporter {

    public static void report(Map<String, String> params) {
        ApiManager.uploadLogs(params, new DefaultHttpCallback<ResponseBody>());
    }
}
