/*
 * Fixed ad entity for the "lanren" vendor, in which every IADEntity property returns a constant.
 * It carries no per-ad content, trackers, deep link, download or landing behaviour. Impressions
 * and clicks still always report as valid.
 */
package com.sybevik.jianshu.core.http.models.ad

import java.io.Serializable

class LanRenAdResponse : IADEntity(), Serializable {
    /**
     * Platform codes; this class only uses GDT, through platform.
     */
    companion object {
        const val GDT = 1  //广点通
        const val CSJ = 2 //穿山甲
        const val KS = 3 //快手
        const val BD = 6 //百度
    }

    /**
     * Always reports platform 1 (GDT), whatever the instance holds.
     */
    override val platform: Int?
        get() = GDT

    override val vendor: String
        get() = "lanren"

    override val isLandingAD: Boolean
        get() = false

    override val isDownloadAD: Boolean
        get() = false

    override val packageNameOfDownloadAD: String?
        get() = null
    override val appNameOfDownloadAD: String?
        get() = null

    override val isADDeepLink: Boolean
        get() = false

    override val ADDeepLink: String?
        get() = null

    override val ADDeepTracker: List<String>?
        get() = null

    override val ADReadyTime: Long
        get() = 0

    override val ADResponseTime: Long
        get() = 0

    override val flowAdType: Int
        get() = 56



    /**
     * Both validity flags return true even though the image, title and description below are empty
     * strings and the link is null.
     */
    override val isADImpValid: Boolean
        get() = true
    override val isADClickValid: Boolean
        get() = true

    override val ADMainImage: String
        get() = ""

    override val ADTitle: String
        get() =  ""

    override val ADDes: String
        get() = ""

    override val ADDisplayImage: String
        get() = ""

    override val ADLink: String?
        get() = null

    override val ADImpTracker: List<String>?
        get() = null

    override val ADClickTracker: List<String>?
        get() = null

    override val ADExt: ADExt?
        get() = null

    override val nativeActionType: String
        get() = "action_other"

    override val ADLogo: String?
        get() = "lanRenADData?.nativeAdLogoUrl"

    /**
     * Cover size is 1 by 1, so any width-to-height ratio taken from it is 1.
     */
    override val coverWidth: Int?
        get() = 1

    override val coverHeight: Int?
        get() = 1
}
