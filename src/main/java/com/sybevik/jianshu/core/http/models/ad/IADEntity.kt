/*
 * Base ad model whose open properties return empty, zero, false or null defaults, so subclasses
 * override only what their ad source supplies. Only impId keeps state: it fills the private
 * adImpId on first read and returns that same value afterwards.
 */
package com.sybevik.jianshu.core.http.models.ad

import android.text.TextUtils
import jianshu.foundation.util.ParseUtil2

/**
 *
 * @desc 广告解析模型
 */
open class IADEntity {
    /**
     * 广告实体对应的traceId
     */
    var traceId: String = ""
    /**
     * 广告实体的统计唯一标识，用于识别广告位曝光
     */
    private var adImpId: String? = null

    open val impId: String?
        get() {
            // TextUtils.isEmpty treats null and an empty string alike. Only the first read
            // generates an id, so each instance keeps one impId for its lifetime.
            if (TextUtils.isEmpty(adImpId)) {
                adImpId = ParseUtil2.randomUuid()
            }
            return adImpId
        }
    /**
     * 视频广告的预览图url
     */
    open val ADDisplayImage: String?
        get() = ""
    /**
     * 视频广告的视频url
     */
    open val ADVideoUrl: String?
        get() = null

    open val coverWidth: Int?
        get() = 0
    open val coverHeight: Int?
        get() = 0

    open val ADTitle: String?
        get() = ""
    open val ADDes: String?
        get() = ""

    open val ADLink: String?
        get() = ""
    open val ADMainImage: String?
        get() = ""
    open val ADLogo: String?
        get() = null
    open val ADImages: List<AdImage>?
        get() = null
    open val ADDeepLink: String?
        get() = ""
    open val ADImpTracker: List<String>?
        get() = null
    open val ADClickTracker: List<String>?
        get() = null
    open val ADDeepTracker: List<String>?
        get() = null
    open val ADExt: ADExt?
        get() = null
    open val advertiser: String?
        get() = null
    open val nativeActionType: String?
        get() = ""
    open val packageNameOfDownloadAD: String?
        get() = ""
    open val appNameOfDownloadAD: String?
        get() = ""
    open val ADResponseTime: Long
        get() = 0
    open val ADReadyTime: Long
        get() = 0
    open val vendor: String
        get() = ""

    /**
     * Every flag defaults to false, so a base instance reports no download, valid click or
     * impression, landing or deep link.
     */
    open val isDownloadAD: Boolean
        get() = false
    open val isADClickValid: Boolean
        get() = false
    open val isADImpValid: Boolean
        get() = false
    open val isLandingAD: Boolean
        get() = false
    open val isADDeepLink: Boolean
        get() = false
    open val platform: Int?
        get() = null

    /**
     * The only non-zero numeric default here; subclasses override it to report another type.
     */
    open val flowAdType: Int
        get() = 51

    /**
     * The base nativeActionType returns neither constant.
     */
    companion object {
        const val ACTION_OTHER = "action_other"
        const val ACTION_DOWNLOAD = "action_download"
    }
}
