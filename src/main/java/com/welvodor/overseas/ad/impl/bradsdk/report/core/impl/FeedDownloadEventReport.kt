/*
 * Turns download and install lifecycle callbacks into numeric event types and forwards each one,
 * with the caller's ReportData and AdsModel, to a single EventTrack. Each callback maps to one
 * type, except install completion, which reports three. All lookup, deduplication and sending
 * happens in EventTrack.
 */
package com.welvodor.overseas.ad.impl.bradsdk.report.core.impl

import com.welvodor.overseas.ad.impl.bradsdk.model.AdsModel
import com.welvodor.overseas.ad.impl.bradsdk.report.core.face.IEventTrack
import com.welvodor.overseas.ad.impl.bradsdk.report.core.face.IFeedDownloadEventReport

class FeedDownloadEventReport : IFeedDownloadEventReport {
    /**
     * This is a nullable var, but it is set once at construction, so every callback goes through
     * the same EventTrack.
     */
    private var mEventTrack: IEventTrack? = EventTrack()
    override fun onDownloadStart(report: ReportData?, adsModel: AdsModel?) {
        mEventTrack?.eventTrack("onStart", report, adsModel, 9)
    }

    override fun onDownloadComplete(report: ReportData?, adsModel: AdsModel?) {
        mEventTrack?.eventTrack("onDownloadComplete", report, adsModel, 10)
    }

    override fun onDownloadInstallComplete(report: ReportData?, adsModel: AdsModel?) {
        // Three separate reports go out in the order 11, 24, 20, each against its own track entry,
        // and all share the same ReportData.
        mEventTrack?.eventTrack("onInstallComplete", report, adsModel, 11)
        mEventTrack?.eventTrack("onInstallComplete", report, adsModel, 24)
        mEventTrack?.eventTrack("onInstallComplete", report, adsModel, 20)

    }

    override fun onDownloadPause(report: ReportData?, adsModel: AdsModel?) {
        mEventTrack?.eventTrack("onPause", report, adsModel, 12)
    }

    override fun onDownloadResume(report: ReportData?, adsModel: AdsModel?) {
        mEventTrack?.eventTrack("onResume", report, adsModel, 13)
    }

    override fun onDownloadDeleteFile(report: ReportData?, adsModel: AdsModel?) {
        mEventTrack?.eventTrack("onDeleteFile", report, adsModel, 14)
    }

    override fun onStartInstall(report: ReportData?, adsModel: AdsModel?) {
        mEventTrack?.eventTrack("onStartInstall", report, adsModel, 19)
    }
}
