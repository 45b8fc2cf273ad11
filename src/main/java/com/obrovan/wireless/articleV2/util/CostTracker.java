package com.obrovan.wireless.articleV2.util;

import android.content.Context;
import android.os.SystemClock;

import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;

import java.util.LinkedHashMap;
import java.util.Map;

import jianshu.foundation.util.LogUtil;

/**
 * Times the phases of opening an article (begin/start a named phase, end it) and reports the
 * durations once the page has rendered.
 */
public class CostTracker {

    private static final CostTracker INSTANCE = new CostTracker();

    private final Map<String, Long> costs = new LinkedHashMap<>();
    private String phase;
    private long phaseStart;

    public static CostTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void reset() {
        costs.clear();
        phase = null;
    }

    public synchronized void begin(String name) {
        phase = name;
        phaseStart = SystemClock.elapsedRealtime();
    }

    public void start(String name) {
        begin(name);
    }

    public synchronized void end() {
        if (phase != null) {
            costs.put(phase, SystemClock.elapsedRealtime() - phaseStart);
            phase = null;
        }
    }

    public synchronized void report(Context context, ArticleDetailModel article) {
        LogUtil.logInfo("CostTracker", (article == null ? "" : article.getSlug()) + " " + costs);
    }
}
