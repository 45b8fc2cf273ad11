package com.obrovan.jshulib.ad.vendor

import android.app.Activity
import android.content.Context
import com.sybevik.jianshu.core.http.models.ad.IADEntity
import com.sybevik.jianshu.core.http.models.ad.VendorAdModel
import com.sybevik.jianshu.core.http.models.splash.SplashSetting
import com.obrovan.jshulib.ad.base.ADDataSource
import com.obrovan.jshulib.ad.listener.OnRequestFlowAdListener
import com.obrovan.jshulib.ad.util.OnRequestAdListener

/**
 * Youdao ads reach the app whole (YoudaoADResponse), so this source only opens them: no feed or
 * splash request goes out from here, and those answer "no ad".
 */
class YoudaoADDataSource : ADDataSource() {

    override fun vendor(): String = VendorAdModel.YOUDAO

    override fun requestFlowAd(adId: String, trackId: String, onRequestFlowAdListener: OnRequestFlowAdListener?) {
        onRequestFlowAdListener?.onError(-1, "no ad", trackId)
    }

    override fun loadSplashAd(activity: Activity, splashSetting: SplashSetting?, listener: OnRequestAdListener?) {
        listener?.onError(-1, "no ad")
    }

    override fun fillSplashAdData(response: IADEntity?, splashSetting: SplashSetting?): SplashSetting? {
        splashSetting?.setData(response)
        return splashSetting
    }

    /**
     * A click opens the ad as every source does (deep link, landing page or download) and sends
     * its click trackers.
     */
    fun handleClick(context: Context, vendorAdModel: VendorAdModel?) {
        openAd(context, vendorAdModel)
    }
}
