/*
 * Turns video playback milestones into EventTrack event types. Start sends 1 and then 25, the
 * quartiles send 2, 3 and 4, end sends 5, mute sends 6 and pause sends 102. A private default
 * ReportData is used only when onEnd gets none. In every other callback the parameter named
 * reportData shadows the field, so a null from the caller means EventTrack sends nothing.
 */
package com.welvodor.overseas.ad.impl.bradsdk.report.core.impl

import com.welvodor.overseas.ad.Trace
import com.welvodor.overseas.ad.impl.bradsdk.model.AdsModel
import com.welvodor.overseas.ad.impl.bradsdk.report.core.face.IEventTrack
import com.welvodor.overseas.ad.impl.bradsdk.report.core.face.IFeedVideoEventReport

class FeedVideoEventReport : IFeedVideoEventReport {

    private var mEventTrack: IEventTrack? = EventTrack()
    /**
     * Initialised once in init and reused across onEnd calls. EventTrack also writes EVENT,
     * BID_RESULT and PROGRESS into it.
     */
    private val reportData = ReportData()

    init {
        reportData.setInitData()
    }

    override fun onStart(adsModel: AdsModel?, reportData: ReportData?) {
        Trace.d("VideoAd： 视频播放开始上报" + reportData)
        Trace.d("VideoAd： 视频播放开始上报" + adsModel?.reportLink?.eventTracks?.toString())
        mEventTrack?.eventTrack("onStart", reportData, adsModel, 1)
        mEventTrack?.eventTrack("onStart", reportData, adsModel, 25)
    }


    override fun onFirstQuartile(adsModel: AdsModel?, reportData: ReportData?) {
        mEventTrack?.eventTrack("onFirstQuartile", reportData, adsModel, 2)
    }

    override fun onHalf(adsModel: AdsModel?, reportData: ReportData?) {
        mEventTrack?.eventTrack("onHalf", reportData, adsModel, 3)
    }

    override fun onThirdQuartile(adsModel: AdsModel?, reportData: ReportData?) {
        mEventTrack?.eventTrack("onThirdQuartile", reportData, adsModel, 4)
    }

    override fun onEnd(adsModel: AdsModel?, report: ReportData?) {
        // With no caller data, the default is filled in: a 15-second video gives PLAY_FIRST_FRAME
        // "15", and a missing creative gives "0".
        if (report == null) {
            reportData.PLAY_FIRST_FRAME =  (adsModel?.creative?.video?.duration ?: 0).toString()
            reportData.PLAY_LAST_FRAME = "1"
            // The tag is only a log label; event type 5 decides which entry is reported.
            mEventTrack?.eventTrack("onThirdQuartile", reportData, adsModel, 5)
        }else{
            mEventTrack?.eventTrack("onThirdQuartile", report, adsModel, 5)
        }

    }

    override fun onMute(adsModel: AdsModel?, isMute: Boolean, reportData: ReportData?) {
        // Unmuting sends nothing; only a change to muted is reported.
        if (!isMute) return
        mEventTrack?.eventTrack("onMute", reportData, adsModel, 6)
    }

    override fun onPause(adsModel: AdsModel?, reportData: ReportData?) {
        mEventTrack?.eventTrack("onPause", reportData, adsModel, 102)
    }
}
