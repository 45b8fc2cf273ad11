/*
 * Maps vendor key strings to the ad data source for each ad kind. Both sources are created lazily
 * on first use and then shared, so every lookup for the same key returns the same instance. Keys
 * must match exactly, and null or unknown keys fall through to null.
 */
package com.obrovan.jshulib.ad.vendor

import com.obrovan.jshulib.ad.base.ADDataSource
import com.obrovan.jshulib.ad.base.IArticleAd
import com.obrovan.jshulib.ad.base.IInterstitialAd
import com.obrovan.jshulib.ad.base.IMinePageAd
import com.obrovan.jshulib.ad.base.IRewardVideoAd

class VendorAdDataSourceFactory  {

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still create only one
     * instance.
     */
    private val harukiDataSource: HarukiDataSource by lazy { HarukiDataSource() }
    private val lanRenAdDataSource: LanRenAdDataSource by lazy { LanRenAdDataSource() }

    fun harukiDataSource(): HarukiDataSource {
        return harukiDataSource
    }

    fun getAdDataSource(vendor: String?): ADDataSource? {
        return null
    }

    fun getFlowAd(vendor: String?): ADDataSource? {
        return when (vendor) {
            "lanren" -> lanRenAdDataSource
            else -> null
        }
    }

    fun getSplashAd(vendor: String?): ADDataSource? {
        return when (vendor) {
            "lanren" -> lanRenAdDataSource
            else -> null
        }
    }

    fun getArticleAd(vendor: String?): IArticleAd? {
        return null
    }

    fun getMinePageAd(vendor: String?): IMinePageAd? {
        return null
    }

    /**
     * Only this getter routes "jianshu", which it maps to the Haruki source. "lanren" maps to the
     * shared LanRen instance.
     */
    fun getRewardVideoAd(vendor: String?): IRewardVideoAd? {
        return when (vendor) {
            "jianshu" -> harukiDataSource
            "lanren" -> lanRenAdDataSource
            else -> null
        }
    }

    /**
     * Returns the same LanRen instance used by the flow, splash and reward-video getters, so state
     * such as mPlacement is shared across them.
     */
    fun getInterstitialAd(vendor: String?): IInterstitialAd? {
        return when (vendor) {
            "lanren" -> lanRenAdDataSource
            else -> null
        }
    }

    fun getBannerAd(vendor: String?): ADDataSource? {
        return null
    }
}
