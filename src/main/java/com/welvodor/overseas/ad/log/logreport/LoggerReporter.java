/*
 * Singleton that sends a block of log text through AdMainHttp's log request.
 */
package com.welvodor.overseas.ad.log.logreport;

import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.welvodor.overseas.ad.request.AdMainHttp;

import okhttp3.ResponseBody;

public class LoggerReporter {
  private volatile static LoggerReporter sReporter;

  private LoggerReporter() {}

  public static LoggerReporter getInstance() {
    if (sReporter == null) {
      synchronized (LoggerReporter.class) {
        if (sReporter == null) {
          sReporter = new LoggerReporter();
        }
      }
    }
    return sReporter;
  }

  /** 日志上报 */
  public boolean logReport(String logContent) {
    AdMainHttp.getInstance()
        .getAdLogRequest(
            logContent,
            new DefaultHttpCallback<ResponseBody>() {
              @Override
              public void onSuccess(ResponseBody body) {
                // Defers to the default handling; the response body is not inspected here.
                super.onSuccess(body);
              }

            });
    // Returns true whatever happens to the request; the callback's outcome is not passed back to
    // the caller.
    return true;
  }
}
