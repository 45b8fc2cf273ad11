/*
 * Contract for feed ad sources. ADDataSource implements its tracking through the model's tracker
 * fields and leaves vendor() and requestFlowAd to subclasses.
 */
package com.obrovan.jshulib.ad.base

import android.content.Context
import com.sybevik.jianshu.core.http.models.ad.VendorAdModel
import com.obrovan.jshulib.ad.listener.OnRequestFlowAdListener

interface IFlowAd {

    fun downloadAD(context: Context, vendorAdModel: VendorAdModel?)
    fun trackClick(vendorAdModel: VendorAdModel?)
    fun trackDeepImps(vendorAdModel: VendorAdModel?)
    fun trackImps(vendorAdModel: VendorAdModel?)
    fun vendor():String
    fun requestFlowAd(adId: String, trackId: String, onRequestFlowAdListener:OnRequestFlowAdListener?)
}
