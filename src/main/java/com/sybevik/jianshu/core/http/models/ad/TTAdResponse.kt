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

    override fun isADClickValid(): Boolean = true

    override fun isADImpValid(): Boolean = true

    /**
     * imageMode 3, 2, 4 and 5 map to 50, 51, 52 and 53; null or any other mode gives -1.
     */
    override fun getFlowAdType(): Int {
        // Local copy so the null checks and comparisons all read one value of the mutable
        // property.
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

    override fun isLandingAD(): Boolean = false

    override fun isDownloadAD(): Boolean = false

    override fun getPackageNameOfDownloadAD(): String? = null

    override fun getAppNameOfDownloadAD(): String? = null

    override fun getVendor(): String = "toutiao"

    override fun getAdvertiser(): String? = title

    override fun getADTitle(): String? = description

    override fun getADDes(): String? = title

    override fun getADImages(): List<AdImage>? = images

    /**
     * Empty string when images is null or empty; otherwise the first image's URL, which may itself
     * be null.
     */
    override fun getADMainImage(): String? {
        if (images != null && images!!.isNotEmpty()) {
            return images!![0]?.imageUrl
        }
        return ""
    }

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
