package com.sybevik.jianshu.core.http.models.ad

import java.io.Serializable

/**
 * Text-only entry: image, link and tracker getters return null, both times are 0, and clicks and
 * impressions are always valid.
 */
class ADMobAdResponse : IADEntity(), Serializable {

    var source: String? = null
    var title: String? = null
    var description: String? = null

    override fun isADClickValid(): Boolean = true

    override fun isADImpValid(): Boolean = true

    override fun getFlowAdType(): Int = -1

    override fun isLandingAD(): Boolean = false

    override fun isDownloadAD(): Boolean = false

    override fun getPackageNameOfDownloadAD(): String? = null

    override fun getAppNameOfDownloadAD(): String? = null

    override fun getVendor(): String = "admob"

    /**
     * Advertiser and description both read title while the ad title reads description, the same
     * mapping as TTAdResponse.
     */
    override fun getAdvertiser(): String? = title

    override fun getADTitle(): String? = description

    override fun getADDes(): String? = title

    override fun getADImages(): List<AdImage>? = null

    override fun getADMainImage(): String? = null

    override fun getADDisplayImage(): String? = null

    override fun getADLink(): String? = null

    override fun isADDeepLink(): Boolean = false

    override fun getADDeepLink(): String? = null

    override fun getADClickTracker(): List<String>? = null

    override fun getADDeepTracker(): List<String>? = null

    override fun getADImpTracker(): List<String>? = null

    override fun getADResponseTime(): Long = 0

    override fun getADReadyTime(): Long = 0

    override fun getADExt(): ADExt? = null
}
