/*
 * Contract for native ad click handling: a visibility check, click handling with an optional
 * listener that defaults to null, and a shake click that does nothing unless overridden.
 */
package com.welvodor.overseas.ad.impl.bradsdk.bloc

import com.welvodor.overseas.ad.impl.bradsdk.ad.AdInteractionListener
import com.welvodor.overseas.ad.impl.bradsdk.ad.BRADViewWrapper
import com.welvodor.overseas.ad.impl.bradsdk.model.AdsModel

/**
 * 原生点击处理类
 */
interface IBRNativeAdBloc {
    //广告View是否可见
    fun onViewAvailable(bradViewWrapper: BRADViewWrapper?): Boolean

    // 点击 区分深层1、打开网页2、开启下载
    fun onViewClick(bradViewWrapper: BRADViewWrapper?, adsModel: AdsModel?, adInteractionListener: AdInteractionListener? = null)

    fun onShakeClick(adsModel: AdsModel?) {}
}
