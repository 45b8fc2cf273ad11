/*
 * A contract for items that carry tracking data plus impression and click URL lists.
 */
package com.sybevik.jianshu.core.http.models

import com.sybevik.jianshu.core.http.models.flow.TrackingData

interface IStatisticsData {
    val statisticsData: TrackingData?
    val impUrls: List<String>?
    val impId: String
    val clickUrls: List<String>?
}
