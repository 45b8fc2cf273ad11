package com.sybevik.jianshu.core.utils;

/**
 * Pages that screens open through UrlRouter by name.
 */
public final class RouteKeys {

    /** 任务中心：领简书钻 */
    public static final String TASK = ApiUrls.missionsTasks;

    /** 简书钻资产明细 */
    public static final String JEWEL = ApiUrls.fpDetails;

    private RouteKeys() {
    }
}
