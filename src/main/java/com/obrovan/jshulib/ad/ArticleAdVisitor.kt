/*
 * Requests an ad for the bottom of an article by trying configured vendors in list order and
 * decides when to report one exposure for the ad shown. requestArticleAd keeps its place in the
 * shared vendorIndex and calls itself again after each failure, going back to index 0 only after a
 * success. toggleADExpose checks several visibility conditions and reports an exposure at most
 * once per instance, guarded by isUploadedEngagementImp. Impression trackers already seen are
 * remembered in mExposedImpTrack across calls.
 */
package com.obrovan.jshulib.ad

import android.app.Activity
import android.graphics.Point
import android.graphics.Rect
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sybevik.jianshu.common.config.AppConfigManager
import com.sybevik.jianshu.common.util.ActivityUtils
import com.sybevik.jianshu.core.http.models.ad.IADEntity
import com.sybevik.jianshu.core.http.models.ad.VendorAdModel
import com.sybevik.jianshu.core.user.UserSessionManager
import com.obrovan.jshulib.ad.util.VendorAdUtils
import com.obrovan.jshulib.ad.vendor.VendorAdDataSourceFactory
import jianshu.foundation.util.LogUtil
import jianshu.foundation.util.ParseUtil2
import jianshu.foundation.util.ScreenUtils

class ArticleAdVisitor(var mActivity: Activity?, var mRecycleView: RecyclerView?) {

    companion object {
        private const val TAG = "ArticleAdVisitor"
    }

    /**
     * Loaded from app config on first use; if the config gives null, it is read again on the next
     * call.
     */
    private var vendors : List<String>? = null
    /**
     * Index of the next vendor to try. With vendors [a, b]: a fails gives 1, then b fails gives 2,
     * which is at or past the size, so the request stops. Only a success resets it, so later calls
     * also request nothing.
     */
    internal var vendorIndex = 0

    private var isUploadedEngagementImp = false

    private val dataSourceFactory : VendorAdDataSourceFactory by lazy {
        VendorAdDataSourceFactory()
    }

    /**
     * Impression tracker strings already counted, kept for the life of this object.
     */
    private var mExposedImpTrack : MutableList<String> = mutableListOf()
    private val mScreenSize : Point by lazy {
        Point()
    }

    fun handleClickEvent(vendorAdModel: VendorAdModel?) {
        vendorAdModel?.vendor?.let {vendor ->

        }
        // A null model still reaches this call, with null adData.
        VendorAdUtils.trackEngagementEvent(vendorAdModel?.adData, "ad_click", "note_bottom")
    }

    fun requestArticleAd(successListener: ((t: IADEntity?) -> Unit)) {
        if (vendors == null) {
            vendors = AppConfigManager.getInstance().appConfigModel?.articleVendors
        }
        vendors?.let {
            (if (UserSessionManager.getInstance().isMember || vendorIndex >= it.size) null else it)?.let {
                LogUtil.logInfo(TAG, "request vendor ${it[vendorIndex]}")
                val vendor = it[vendorIndex]
                // One id shared by the request, success and failure tracking of this single vendor
                // attempt.
                val randomUuid = ParseUtil2.randomUuid()
                val vendorAd = dataSourceFactory.getArticleAd(vendor)
                fun resetData() {
                    vendorIndex = 0
                }
                // Falls back to the next configured vendor
                fun furtherRequest() {
                    ++vendorIndex
                    requestArticleAd(successListener)
                }
                fun handleSuccessResult(t: IADEntity?) {
                    LogUtil.logInfo(TAG, "request success")
                    // While the activity is finishing, neither the listener nor the index reset
                    // runs.
                    if (!ActivityUtils.isActivityFinishing(mActivity)) {
                        successListener(t)
                        resetData()
                    }
                }
                fun handleFailResult(code: Int, message: String?) {
                    LogUtil.logInfo(TAG, "request error $code $message")
                    // A failure while finishing stops the fallback chain and leaves vendorIndex
                    // where it is.
                    if (!ActivityUtils.isActivityFinishing(mActivity)) {
                        furtherRequest()
                    }
                }
                if (vendorAd != null) {
                    vendorAd.requestArticleAd({ t ->
                        handleSuccessResult(t)
                        VendorAdUtils.trackRequestSuccessful(randomUuid, "note_bottom", vendor)
                    }, { code, message ->
                        handleFailResult(code, message)
                        VendorAdUtils.trackRequestFailed(randomUuid, "note_bottom", vendor, code, message)
                    })
                    VendorAdUtils.trackRequest(randomUuid, "note_bottom", vendor)
                } else {
                    LogUtil.logInfo(TAG, "vendor is not exist")
                    // A vendor with no data source from the factory is skipped the same way as a
                    // failed request.
                    furtherRequest()
                }
            } ?: kotlin.run {
                LogUtil.logInfo(TAG, "vendorindex is not out of range")
            }
        } ?: kotlin.run {
            LogUtil.logInfo(TAG, "vendorindex is not out of range")
        }
    }

    fun toggleADExpose(vendorAdModel: VendorAdModel?, adAdded: Boolean) {
        LogUtil.logInfo(TAG, "vendorindex is  $vendorAdModel" + " adAdded :  $adAdded")
        if (vendorAdModel != null && vendorAdModel.vendor != null) {

            fun isVisible() : Boolean {
                // The passed Rect is only an output that the call overwrites, so the result is
                // just whether any part of the list is on screen.
                return mRecycleView?.getGlobalVisibleRect(Rect(0, 0, mScreenSize.x, mScreenSize.y)) == true
            }

            // True when every impression tracker was already exposed; otherwise records them all
            fun isAllTrackerExposed() : Boolean {
                // A model without trackers counts as not yet exposed.
                val impTracker = vendorAdModel.impTracker ?: return false
                impTracker.forEach { tracker ->
                    if (!mExposedImpTrack.contains(tracker)) {
                        // At the first unseen tracker, all of this model's trackers are recorded,
                        // so the next call with the same model returns true.
                        mExposedImpTrack.addAll(impTracker)
                        return false
                    }
                }
                return true
            }

            fun isTopItemVisible() : Boolean {
                val adVisibleItemPosition = (mRecycleView?.layoutManager as? LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition()
                // Only counts when the ad has been added and the first fully visible item is at
                // position 0.
                return if (adVisibleItemPosition != null && adVisibleItemPosition == 0
                        && adAdded) {
                    adVisibleItemPosition
                } else {
                    null
                }?.let { adPosition ->
                    val adView = mRecycleView?.layoutManager?.findViewByPosition(adPosition)
                    if (adView != null) {
                        val adViewRect = Rect()
                        adView.getGlobalVisibleRect(adViewRect)
                        val distance = ScreenUtils.getScreenHeight()
                        // Integer percent of the view height that lies between its top edge and
                        // the screen bottom. For example, screen height 2000, top 1500 and height
                        // 800 give 500*100/800 = 62, which passes the check.
                        val adViewPercent = (distance - adViewRect.top) * 100 / adView.height
                        LogUtil.logInfo("HomePageItemVisible", "position:$adPosition percent:$adViewPercent, adRect-top = ${adViewRect.top}, adRectBottom = ${adViewRect.bottom}")
                        return@let adViewPercent > 50
                    }
                    false
                } ?: false
            }

            // Short-circuit order matters: trackers are recorded only after both visibility checks
            // pass. The flag is checked last, so trackers are still recorded after the one
            // exposure has been sent.
            if (vendorAdModel.vendor != null && isVisible() && isTopItemVisible() && !isAllTrackerExposed() && !isUploadedEngagementImp) {
                VendorAdUtils.trackEngagementEvent(vendorAdModel.adData, "ad_exposure", "note_bottom")
                isUploadedEngagementImp = true
            }
        }
    }
}
