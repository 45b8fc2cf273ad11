package com.obrovan.jshulib.analytics;

import com.obrovan.wireless.tracker.UrlReporter;
import com.sybevik.jianshu.core.http.models.flow.Mon;

/**
 * Sends the click monitor URLs of an item.
 */
public class ExposureTracker {

    public static void reportClick(Mon mon) {
        UrlReporter.reportClickUrls(mon);
    }
}
