package com.welvodor.overseas.ad.impl.bradsdk.report.core.impl

import com.welvodor.overseas.ad.impl.bradsdk.model.AdsModel
import com.welvodor.overseas.ad.impl.bradsdk.report.core.face.BIDDING_EVENT
import com.welvodor.overseas.ad.impl.bradsdk.report.core.face.CLOSE_AD_EVENT
import com.welvodor.overseas.ad.impl.bradsdk.report.core.face.DEEPLINK_EVENT_START_FAIL
import com.welvodor.overseas.ad.impl.bradsdk.report.core.face.DEEPLINK_EVENT_START_SUCCESS
import com.welvodor.overseas.ad.impl.bradsdk.report.core.face.DISLIKE_AD_EVENT
import com.welvodor.overseas.ad.impl.bradsdk.report.core.face.IEventTrack
import com.welvodor.overseas.ad.impl.bradsdk.report.core.face.IFeedDownloadEventReport
import com.welvodor.overseas.ad.impl.bradsdk.report.core.face.IFeedReport
import com.welvodor.overseas.ad.impl.bradsdk.report.core.face.IFeedVideoEventReport

/**
 * 信息流广告上报: view, exposure, click, bidding, close, dislike and deeplink events go through
 * EventTrack with this ad's report data; video and download events through their own reports.
 */
class FeedReport : IFeedReport,
    IFeedVideoEventReport by FeedVideoEventReport(),
    IFeedDownloadEventReport by FeedDownloadEventReport() {

    private val mEventTrack: IEventTrack = EventTrack()
    private val mReportData = ReportData()

    init {
        mReportData.setInitData()
    }

    override fun setViewWH(w: Int, h: Int) {
        mReportData.WIDTH = w.toString()
        mReportData.HEIGHT = h.toString()
    }

    override fun setViewLeft(left: Int, right: Int, top: Int, bottom: Int) {
        mReportData.AD_LT_X = left.toString()
        mReportData.AD_LT_Y = top.toString()
        mReportData.AD_RB_X = right.toString()
        mReportData.AD_RB_Y = bottom.toString()
    }

    override fun setDownXY(downX: Int, downY: Int) {
        mReportData.DOWN_X = downX.toString()
        mReportData.DOWN_Y = downY.toString()
    }

    override fun setUpXY(upX: Int, upY: Int) {
        mReportData.UP_X = upX.toString()
        mReportData.UP_Y = upY.toString()
    }

    override fun onExposureViewReport(adInfo: AdsModel?) {
        mReportData.SHOW_TIME = System.currentTimeMillis().toString()
        mEventTrack.eventTrack("onExposure", mReportData, adInfo, EXPOSURE_EVENT)
    }

    override fun onClickViewReport(clickArea: Int, adInfo: AdsModel?) {
        mReportData.CLICKAREA = clickArea.toString()
        mReportData.CLICK_TIME = System.currentTimeMillis().toString()
        mEventTrack.eventTrack("onClick", mReportData, adInfo, CLICK_EVENT)
    }

    override fun onBiddingResult(total: Int, adInfo: AdsModel?) {
        mEventTrack.eventTrack("onBiddingResult", mReportData, adInfo, BIDDING_EVENT)
    }

    override fun onCloseAD(adInfo: AdsModel?) {
        mEventTrack.eventTrack("onCloseAD", mReportData, adInfo, CLOSE_AD_EVENT)
    }

    override fun onDislikeAD(adInfo: AdsModel?) {
        mEventTrack.eventTrack("onDislikeAD", mReportData, adInfo, DISLIKE_AD_EVENT)
    }

    override fun onDeeplinkStart(adInfo: AdsModel?, isSuccess: Boolean) {
        val event = if (isSuccess) DEEPLINK_EVENT_START_SUCCESS else DEEPLINK_EVENT_START_FAIL
        mEventTrack.eventTrack("onDeeplinkStart", mReportData, adInfo, event)
    }

    companion object {
        /**
         * The tree names no ids for exposure and click; these are the next free ones.
         */
        const val EXPOSURE_EVENT = 26
        const val CLICK_EVENT = 27
    }
}
