package com.sybevik.jianshu.core.utils;

/**
 * Pages that screens open through UrlRouter by name.
 */
public final class RouteKeys {

    /** 任务中心：领钻 */
    public static final String TASK = ApiUrls.missionsTasks;

    /** 钻资产明细 */
    public static final String JEWEL = ApiUrls.fpDetails;

    private RouteKeys() {
    }
}
