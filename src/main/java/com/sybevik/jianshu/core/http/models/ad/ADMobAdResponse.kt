/*
 * Adapts an AdMob result to the IADEntity properties, keeping only source, title and description
 * as settable fields. Every other property returns a fixed value: no images, links, trackers or
 * extension data, zero times, and false for the landing, download and deep-link checks.
 */
package com.sybevik.jianshu.core.http.models.ad

import java.io.Serializable

class ADMobAdResponse : IADEntity(), Serializable {

    var source: String? = null
    var title: String? = null
    var description: String? = null

    override val isADClickValid: Boolean

        get() = true

    override val isADImpValid: Boolean

        get() = true

    /**
     * -1 is also what TTAdResponse returns when its imageMode matches none of its cases.
     */
    override val flowAdType: Int

        get() = -1

    override val isLandingAD: Boolean

        get() = false

    override val isDownloadAD: Boolean

        get() = false

    override val packageNameOfDownloadAD: String?

        get() = null

    override val appNameOfDownloadAD: String?

        get() = null

    override val vendor: String

        get() = "admob"

    /**
     * title feeds both advertiser and ADDes, while ADTitle reads description, so callers must fill
     * the fields in that crossed order.
     */
    override val advertiser: String?
        get() = title

    override val ADTitle: String?

        get() = description

    override val ADDes: String?

        get() = title

    override val ADImages: List<AdImage>?

        get() = null

    override val ADMainImage: String?

        get() = null

    override val ADDisplayImage: String?

        get() = null

    override val ADLink: String?

        get() = null

    override val isADDeepLink: Boolean

        get() = false

    override val ADDeepLink: String?

        get() = null

    override val ADClickTracker: List<String>?

        get() = null

    override val ADDeepTracker: List<String>?

        get() = null

    override val ADImpTracker: List<String>?

        get() = null

    override val ADResponseTime: Long

        get() = 0

    override val ADReadyTime: Long

        get() = 0

    override val ADExt: ADExt?

        get() = null
}
