/*
 * Singleton entry point that receives an AdsModel for deeplink handling.
 */
package com.welvodor.overseas.ad.impl.bradsdk.ad

import com.welvodor.overseas.ad.impl.bradsdk.model.AdsModel

/**
 *  处理Deeplink
 */
object DeeplinkManager {
    fun dealDeeplink(adsModel: AdsModel) {
    }
}
