/*
 * Keeps one shared manager that fills a vendor-ad slot in a content flow from a cached ad, opens
 * clicked flow ads and reports each impression once. A caller stores an ad with
 * setFlowVendorAdCache. The next handleFlowVendorAdData call either puts that ad into the first
 * vendor-ad item, or removes the item and sends an expire or miss event. Either way the cache is
 * cleared afterwards, so each cached ad fills at most one slot.
 */
package com.obrovan.jshulib.ad

import android.content.Context

import com.sybevik.jianshu.core.http.models.ad.IADEntity
import com.sybevik.jianshu.core.http.models.ad.VendorAdModel
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.sybevik.jianshu.core.http.models.flow.FlowObject
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.obrovan.jshulib.ad.util.VendorAdUtils
import com.obrovan.jshulib.ad.vendor.VendorAdDataSourceFactory
import com.obrovan.wireless.tracker.EventTracker

class FlowAdManager {
    private val dataSourceFactory = VendorAdDataSourceFactory()
    private var requestLock = false

    private object Holder {
        val INSTANCE = FlowAdManager()
    }

    companion object {
        val instance by lazy { Holder.INSTANCE }
    }

    private var vendorIndex = 0
    private var flowVendorAdCache: IADEntity? = null
    private val impIdRecords: MutableList<String> = mutableListOf()
    private var mTTFeedAd: TTFeedAd? = null

    /**
     * Returns the position of the first flow whose object is marked as a vendor ad, or null when
     * there is none.
     */
    private fun findAdIndex(flows: List<Flow>): Int? {
        for (i in flows.indices) {
            val flowObject = flows[i].flowObject
            if (flowObject != null && flowObject.isVendorAd) {
                return i
            }
        }
        return null
    }

    private fun resetData() {
        vendorIndex = 0
        requestLock = false
    }

    // Intentionally does nothing; no flow ad is requested.
    fun requestFlowAd() {
    }

    fun handleFlowVendorAdData(flows: MutableList<Flow>) {
        val index = findAdIndex(flows)
        if (index != null) {
            // Only an ad whose impression is still valid is shown. When the slot has tracking
            // data, the ad's vendor and the derived flow ad id are copied into it.
            if (flowVendorAdCache != null && flowVendorAdCache!!.isADImpValid) {
                val vendor = flowVendorAdCache!!.vendor
                val flowObj = FlowObject.createVendorAd(flowVendorAdCache, mTTFeedAd)
                flows[index].flowObject = flowObj
                flows[index].mon?.tracking_data?.setVendor(vendor)
                flows[index].mon?.tracking_data?.setVendorAdId(VendorAdUtils.getFlowAdId(vendor))
            } else {
                // Example: with five flows, the slot at index 2 and no cache, four flows are left
                // and the miss event is sent with vendor "vendors".
                flows.removeAt(index)
                if (flowVendorAdCache != null && !flowVendorAdCache!!.isADImpValid) {
                    val params = EventTracker.newAnalysisParams("thirdparty_ad_flow_expire")
                    params.vendor(flowVendorAdCache?.vendor)
                    params.send()
                } else {
                    val params = EventTracker.newAnalysisParams("thirdparty_ad_flow_miss")
                    params.vendor("vendors")
                    params.send()
                }
            }
            // Runs whether the slot was filled or removed. Flows without a slot leave the cache
            // untouched.
            flowVendorAdCache = null
            mTTFeedAd = null
            requestFlowAd()
        }
    }

    fun openAd(context: Context, vendorAdModel: VendorAdModel?) {
        val source = dataSourceFactory.getFlowAd(vendorAdModel?.vendor)
        source?.openAd(context, vendorAdModel)
    }

    fun setFlowVendorAdCache(data: VendorAdModel?) {
        flowVendorAdCache = data?.adData
    }

    fun trackImps(vendorAdModel: VendorAdModel?) {
        vendorAdModel ?: return
        if (!impIdRecords.contains(vendorAdModel.impId)) {
            val source = dataSourceFactory.getFlowAd(vendorAdModel.vendor)
            source?.trackImps(vendorAdModel)
            impIdRecords.add(vendorAdModel.impId)
        }
    }
}
