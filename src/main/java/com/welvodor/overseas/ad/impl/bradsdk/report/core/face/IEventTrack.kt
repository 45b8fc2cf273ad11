package com.welvodor.overseas.ad.impl.bradsdk.report.core.face

import com.welvodor.overseas.ad.impl.bradsdk.model.AdsModel
import com.welvodor.overseas.ad.impl.bradsdk.report.core.impl.ReportData

/**
 * Described: 埋点上报
 */
interface IEventTrack {
    // 通用	action事件
    fun eventTrack(name: String, map: ReportData?, model: AdsModel?, actionType: Int)
}
