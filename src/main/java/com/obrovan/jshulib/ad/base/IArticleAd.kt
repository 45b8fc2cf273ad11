/*
 * Contract for article ad sources. A request delivers an IADEntity to successListener, or a code
 * and optional message to failListener. Tracking and download methods match the feed ad ones.
 */
package com.obrovan.jshulib.ad.base

import android.content.Context
import com.sybevik.jianshu.core.http.models.ad.IADEntity
import com.sybevik.jianshu.core.http.models.ad.VendorAdModel

interface IArticleAd {

    fun downloadAD(context: Context, vendorAdModel: VendorAdModel?)
    fun trackClick(vendorAdModel: VendorAdModel?)
    fun trackDeepImps(vendorAdModel: VendorAdModel?)
    fun trackImps(vendorAdModel: VendorAdModel?)
    /**
     * The default failListener ignores failures, so callers may pass only a success handler.
     */
    fun requestArticleAd(successListener: (data: IADEntity) -> Unit, failListener: (code:Int,msg:String?) -> Unit = {_,_->})
}
