package com.obrovan.jshulib.statistics;

import com.obrovan.wireless.tracker.UrlReporter;
import com.sybevik.jianshu.core.http.models.flow.Mon;

/**
 * Sends the impression monitor URLs of an item.
 */
public class StatisticsHelper {

    public static void trackExposure(Mon mon) {
        UrlReporter.reportImpressionUrls(mon);
    }
}
