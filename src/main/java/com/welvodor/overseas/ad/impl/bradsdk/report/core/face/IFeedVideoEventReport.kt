package com.welvodor.overseas.ad.impl.bradsdk.report.core.face

import com.welvodor.overseas.ad.impl.bradsdk.model.AdsModel
import com.welvodor.overseas.ad.impl.bradsdk.report.core.impl.ReportData

/**
 * Described: 视频播放事件上报类
 */
interface IFeedVideoEventReport {
    // 视频开始播放
    fun onStart(adInfo: AdsModel?, report: ReportData?)

    // 视频第一个1/4播放
    fun onFirstQuartile(adInfo: AdsModel?, report: ReportData?)

    // 视频一半播放
    fun onHalf(adInfo: AdsModel?, report: ReportData?)

    // 视频第三个1/4播放
    fun onThirdQuartile(adInfo: AdsModel?, report: ReportData?)

    // 视频播放结束
    fun onEnd(adInfo: AdsModel?, report: ReportData?)

    // 静音点击事件
    fun onMute(adInfo: AdsModel?, isMute: Boolean, report: ReportData?)

    // 点击暂停事件
    fun onPause(adInfo: AdsModel?, report: ReportData?)
}
