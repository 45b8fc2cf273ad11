package com.obrovan.wireless.tracker;

import com.sybevik.jianshu.core.http.models.flow.Mon;

/**
 * Reports a click on an item that carries monitoring data: its click URLs are requested.
 */
public class MonitorReporter {
    public static void report(Mon mon) {
        UrlReporter.reportClickUrls(mon);
    }
}
