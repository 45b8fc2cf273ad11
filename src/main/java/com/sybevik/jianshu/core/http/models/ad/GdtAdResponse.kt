/*
 * Wraps a NativeUnifiedADData from the GDT SDK as an IADEntity, under vendor "gdt" with a fixed
 * flow type of 56. Title, description and image read through to gdtADData on every access, so they
 * follow any later change to that field. All other properties return fixed null, false or zero
 * values.
 */
package com.sybevik.jianshu.core.http.models.ad

import com.qq.e.ads.nativ.NativeUnifiedADData

import java.io.Serializable

class GdtAdResponse : IADEntity(), Serializable {
    var gdtADData: NativeUnifiedADData? = null

    override val isADClickValid: Boolean

        get() = true

    override val isADImpValid: Boolean

        get() = true

    override val flowAdType: Int

        get() = 56

    override val isLandingAD: Boolean

        get() = false

    override val isDownloadAD: Boolean

        get() = false

    override val packageNameOfDownloadAD: String?

        get() = null

    override val appNameOfDownloadAD: String?

        get() = null

    override val vendor: String

        get() = "gdt"

    /**
     * Falls back to "" when gdtADData or its title is null, so this never yields null even though
     * the type allows it. ADDes and both image properties follow the same rule.
     */
    override val ADTitle: String?
        get() = if (gdtADData != null && gdtADData!!.title != null) gdtADData!!.title else ""

    override val isADDeepLink: Boolean

        get() = false

    override val ADDeepLink: String?

        get() = null

    override val ADDes: String?

        get() = if (gdtADData != null && gdtADData!!.desc != null) gdtADData!!.desc else ""

    override val ADMainImage: String?

        get() = if (gdtADData != null && gdtADData!!.imgUrl != null) gdtADData!!.imgUrl else ""

    /**
     * Uses the same imgUrl as ADMainImage, so the two image properties always give the same URL.
     */
    override val ADDisplayImage: String?
        get() = if (gdtADData != null && gdtADData!!.imgUrl != null) gdtADData!!.imgUrl else ""

    override val ADLink: String?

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

    /**
     * The nonzero status values 1, 2, 4, 8, 16, 32 and 64 are each a distinct single bit; 64 is
     * written in decimal but equals 0x40.
     */
    companion object {
        //应用状态
        //应用未安装状态0x00000001
        const val CONST_APP_STATUS_NOT_INSTALLED = 0x00000001
        //应用非当前最新版本状态
        const val CONST_APP_STATUS_NOT_UPDATE = 0x00000002
        //应用未下载状态0x00000000
        const val CONST_APP_STATUS_NOT_DOWNLOAD = 0x00000000
        //应用未下载完成状态
        const val CONST_APP_STATUS_NOT_FINISHED = 0x00000008
        //应用未下载中状态
        const val CONST_APP_STATUS_NOT_DOWNLOADING = 0x00000004
        //应用未下载失败状态
        const val CONST_APP_STATUS_NOT_FAILED = 0x00000010
        //应用未暂停状态
        const val CONST_APP_STATUS_NOT_PAUSED = 0x00000020
        //应用未删除状态
        const val CONST_APP_STATUS_NOT_DELETED = 64
    }
}
