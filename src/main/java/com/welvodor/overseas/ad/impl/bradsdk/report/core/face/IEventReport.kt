package com.welvodor.overseas.ad.impl.bradsdk.report.core.face

import com.welvodor.overseas.ad.impl.bradsdk.model.AdsModel

/**
 * Described: 通用事件上报类
 */
interface IEventReport {

    // 获取view的宽高
    fun setViewWH(w: Int, h: Int)

    // 获取view的left，right,top，bottom
    fun setViewLeft(left: Int, right: Int, top: Int, bottom: Int)

    // 获取view的ActionDown X，Y
    fun setDownXY(downX: Int, downY: Int)

    // 获取view的ActionUp X,Y
    fun setUpXY(upX: Int, upY: Int)

    // 曝光上报
    fun onExposureViewReport(adInfo: AdsModel?)

    // 点击上报
    fun onClickViewReport(clickArea: Int, adInfo: AdsModel?)

    // 竞价结果上报
    fun onBiddingResult(total: Int, adInfo: AdsModel?)

    /**
     * 上报视频广告关闭
     */
    fun onCloseAD(adInfo: AdsModel?)

    /**
     * Reports the user marking this ad as not of interest, separately from onCloseAD. adInfo may
     * be null, like the other reports.
     */
    fun onDislikeAD(adInfo: AdsModel?)

    /**
     * deeplink 启动上报
     * @param isSuccess 是否启动成功
     */
    fun onDeeplinkStart(adInfo: AdsModel?, isSuccess: Boolean)
}
