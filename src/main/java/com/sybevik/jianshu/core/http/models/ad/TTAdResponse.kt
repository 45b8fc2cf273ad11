/*
 * Holds a feed ad from the bytedance open ad SDK as an IADEntity under vendor "toutiao". The
 * caller fills the public fields. flowAdType is derived from imageMode, and ADMainImage from the
 * first entry of images. As in ADMobAdResponse, title feeds advertiser and ADDes, while
 * description feeds ADTitle.
 */
package com.sybevik.jianshu.core.http.models.ad

import android.graphics.Bitmap

import com.bytedance.sdk.openadsdk.TTFeedAd

import java.io.Serializable

class TTAdResponse : IADEntity(), Serializable {

    var description: String? = null
    var source: String? = null//广告来源
    var title: String? = null
    var images: List<AdImage>? = null
    var imageMode: Int? = null
    var logo: Bitmap? = null
    var feedAd: TTFeedAd? = null

    override val isADClickValid: Boolean

        get() = true

    override val isADImpValid: Boolean

        get() = true

    override val flowAdType: Int
        get() {
        // Copying imageMode to a local reads the field once. Values 3, 2, 4 and 5 map to 50, 51,
        // 52 and 53; null or any other value gives -1. For example, imageMode 4 yields 52.
        val imageMode = imageMode

        return if (imageMode != null && imageMode == 3) {
            50
        } else if (imageMode != null && imageMode == 2) {
            51
        } else if (imageMode != null && imageMode == 4) {
            52
        } else if (imageMode != null && imageMode == 5) {
            53
        } else -1
    }

    override val isLandingAD: Boolean

        get() = false

    override val isDownloadAD: Boolean

        get() = false

    override val packageNameOfDownloadAD: String?

        get() = null

    override val appNameOfDownloadAD: String?

        get() = null

    override val vendor: String

        get() = "toutiao"

    override val advertiser: String?

        get() = title

    override val ADTitle: String?

        get() = description

    override val ADDes: String?

        get() = title

    /**
     * Returns the same list object held in images, so changes to that list show through here.
     */
    override val ADImages: List<AdImage>?

        get() = images

    override val ADMainImage: String?
        get() {
        // A null or empty images list gives "" rather than null, while ADDisplayImage stays null
        // regardless.
        if (images != null && images!!.isNotEmpty()) {
            return images!![0]?.imageUrl
        }
        return ""
    }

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
