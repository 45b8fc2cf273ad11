/*
 * Reports one ad event: it finds or creates the ad's track entry for a numeric event type, fills
 * the shared ReportData with event, bidding, progress and price fields, and sends the substituted
 * tracking URLs. eventTrack is the entry point; it resolves the entry and hands off to
 * reportByTrackType, which does the filling and sending. ReportData is changed in place, so the
 * caller's object keeps these fields after the call.
 */
package com.welvodor.overseas.ad.impl.bradsdk.report.core.impl

import android.text.TextUtils
import com.welvodor.overseas.ad.Trace
import com.welvodor.overseas.ad.impl.bradsdk.model.AdsModel
import com.welvodor.overseas.ad.impl.bradsdk.model.BRReportLink
import com.welvodor.overseas.ad.impl.bradsdk.report.BRAdActionHelper2
import com.welvodor.overseas.ad.impl.bradsdk.report.core.face.IEventTrack
import com.welvodor.overseas.ad.impl.bradsdk.utils.Utils

class EventTrack : IEventTrack {
    /**
     * Returns true only after it sends a report; it returns false when the entry is null, its
     * trackType differs, or it is already tracked. For example, with eventType 9 and an entry of
     * trackType 9, it sends that entry's trackLink URLs and then the general brEventLink, all
     * substituted from reportData, under adsModel.adId.
     */
    private fun reportByTrackType(
        adsModel: AdsModel,
        reportData: ReportData,
        videoEventTrack: BRReportLink.VideoEventTracks?,
        trackType: Int
    ): Boolean {
        videoEventTrack?.let {
            if (it.trackType == trackType) {

                if (it.tracked) {
                    Trace.d("ad_ad_lm", "【EventTrack】reportByTrackType: $trackType 已经上报过了")
                    return false
                }
                // Entry-specific links go into the list first and the general event link is added
                // last, so they are sent in that order.
                val urlList: MutableList<String> = mutableListOf()
                reportData.apply {
                    EVENT = trackType.toString()
                    BID_RESULT = adsModel.isBiddingSuccess.toString()
                    val playFirFrame: String = adsModel.progress.toString()
                    PROGRESS = playFirFrame
                }
                Trace.d("encryptedPrice : " + adsModel.encryptedPrice)
                // AUCTION_PRICE is only overwritten when a price exists; otherwise reportData
                // keeps any value it already had.
                if (!TextUtils.isEmpty(adsModel.encryptedPrice)) {
                    val encryptedPrice: String = adsModel.encryptedPrice
                    reportData.AUCTION_PRICE = encryptedPrice
                }
                // 需要额外处理的上报链接
                it.trackLink?.let { list ->
                    for (item in list) {
                        urlList.add(Utils.eventReplace(item, reportData))
                    }
                }

                urlList.add(Utils.eventReplace(adsModel.reportLink?.brEventLink, reportData))

                BRAdActionHelper2.adActionReport(adsModel.adId, urlList)

                // Types outside this set, such as the download types 9 to 14, 19, 20 and 24, are
                // never flagged here.
                if (trackType == 1 || trackType == 2 || trackType == 3 || trackType == 4 || trackType == 5 || trackType == 6 || trackType == 25 || trackType == 102){
                    //上报事件后，进行对应的标记，这样就不会重复上报事件了
                    it.hasTrack = true
                }

                return true
            }
        }
        return false
    }

    override fun eventTrack(tag: String, reportData: ReportData?, adsModel: AdsModel?, eventType: Int) {
        Trace.d("BRAdSDK", "【EventTrack】 [$tag]")

        // A null adsModel or reportLink ends the call with nothing created or sent.
        adsModel?.reportLink?: run {
            Trace.d("BRAdSDK", "【EventTrack】 [$tag] reportLink is null")
            return
        }

        Trace.d("【EventTrack】 [$tag] eventType: $eventType,adCodeId:")
        var trackResult = adsModel.reportLink?.eventTracks?.firstOrNull {
            it.trackType == eventType
        }
        // When eventTracks is null, the new entry is still used for this call but is not stored on
        // the model.
        if (null == trackResult) {

            trackResult = BRReportLink.VideoEventTracks().also {
                it.trackType = eventType
                adsModel.reportLink?.eventTracks?.add(it)
            }
        }

        // A null reportData sends nothing, but a newly created entry stays in eventTracks.
        reportData?.let {
            Trace.d("BRAdSDK", "【EventTrack】 22222 [$tag]")
            reportByTrackType(adsModel, it, trackResult, eventType) }
        Trace.d("【EventTrack】 [" + tag + "] trackResult: " + trackResult.trackType + " & hasTracked: " + trackResult.tracked)
    }
}
