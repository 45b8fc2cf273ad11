/*
 * Wraps the banner-ad data sources made by VendorAdDataSourceFactory to request message and
 * personal-page banners from one fixed vendor, open a chosen banner and record impressions. Each
 * request gets a fresh UUID, so its start, failure and success events can be matched in
 * VendorAdUtils tracking. Opening and impression tracking instead pick the data source by the
 * model's own vendor. Both share impIdRecords, so each impression is counted once per instance.
 */
package com.obrovan.jshulib.ad

import android.content.Context

import com.sybevik.jianshu.core.http.models.ad.IADEntity
import com.sybevik.jianshu.core.http.models.ad.VendorAdModel
import com.obrovan.jshulib.ad.util.OnRequestBannerAdListener
import com.obrovan.jshulib.ad.util.VendorAdUtils
import com.obrovan.jshulib.ad.vendor.VendorAdDataSourceFactory

import jianshu.foundation.util.ParseUtil2

class BannerAdVisitor {
    private val dataSourceFactory = VendorAdDataSourceFactory()
    private val vendor = "lanren"
    /**
     * Impression ids already reported. The list is handed to the data source in startBannerAd, so
     * opening and tracking see the same records.
     */
    private val impIdRecords: MutableList<String> = mutableListOf()

    fun requestMessageBannerAd(listener: OnRequestBannerAdListener?) {
        val source = dataSourceFactory.getBannerAd(vendor)
        val requestId = ParseUtil2.randomUuid()
        VendorAdUtils.trackRequest(requestId, "message_banner", vendor)
        // The caller's listener is notified first. The outcome is then tracked under the same
        // requestId and the "message_banner" slot.
        source?.requestMessageBannerAd(object : OnRequestBannerAdListener {
            override fun onError(errorCode: Int, errorMsg: String?) {
                listener?.onError(errorCode, errorMsg)
                VendorAdUtils.trackRequestFailed(requestId, "message_banner", vendor, errorCode, errorMsg)
            }

            override fun onSuccess(response: IADEntity?) {
                listener?.onSuccess(response)
                VendorAdUtils.trackRequestSuccessful(requestId, "message_banner", vendor)
            }
        })
    }

    fun requestMyBannerAd(listener: OnRequestBannerAdListener?) {
        val dataSource = dataSourceFactory.getBannerAd(vendor)
        val requestId = ParseUtil2.randomUuid()
        VendorAdUtils.trackRequest(requestId, "my_banner", vendor)
        val callback = object : OnRequestBannerAdListener {
            override fun onError(errorCode: Int, errorMsg: String?) {
                listener?.onError(errorCode, errorMsg)
                VendorAdUtils.trackRequestFailed(requestId, "my_banner", vendor, errorCode, errorMsg)
            }

            override fun onSuccess(response: IADEntity?) {
                listener?.onSuccess(response)
                VendorAdUtils.trackRequestSuccessful(requestId, "my_banner", vendor)
            }
        }
        // No vendor here serves banners: with no source the request answers "no ad".
        dataSource?.requestMyBannerAd(callback) ?: callback.onError(-1, "no ad")
    }

    fun startBannerAd(context: Context, vendorAdModel: VendorAdModel?) {
        vendorAdModel ?: return
        val source = dataSourceFactory.getBannerAd(vendorAdModel.vendor)
        source?.openAd(context, vendorAdModel, impIdRecords)
    }

    fun trackImps(vendorAdModel: VendorAdModel?) {
        vendorAdModel ?: return
        // Deduplicates by impId: two calls with the same id report one impression. The id is
        // recorded even when the factory has no data source for that vendor.
        if (!impIdRecords.contains(vendorAdModel.impId)) {
            val source = dataSourceFactory.getBannerAd(vendorAdModel.vendor)
            source?.trackImps(vendorAdModel)
            impIdRecords.add(vendorAdModel.impId)
        }
    }
}
