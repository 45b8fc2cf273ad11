package com.welvodor.overseas.ad.impl.bradsdk.request;

import com.welvodor.overseas.ad.Trace;
import com.welvodor.overseas.ad.thread.ThreadPoolUtils;
import com.welvodor.overseas.ad.util.Tools;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 上报请求: one GET of a report URL off the main thread; the answer is only logged.
 */
public class ReportRequest {
    private static final int TIMEOUT = 5000;

    public void get(final String reportUrl) {
        ThreadPoolUtils.getInstance().getSingleAdExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(reportUrl).openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    conn.setRequestProperty("User-Agent", Tools.getDeviceUserAgent());
                    Trace.d("BRAdSDK", "【ReportRequest】 " + conn.getResponseCode() + " " + reportUrl);
                } catch (Throwable e) {
                    Trace.d("BRAdSDK", "【ReportRequest】 failed " + e + " " + reportUrl);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }
}
