/*
 * Presents the first ad of a parsed response through the IADEntity interface. Every getter calls
 * getAd again, so with a null or empty ads list the text getters fall back to an empty string or
 * null, and the boolean type checks are false. Click and impression trackers come straight from
 * the ad's monitor, while the download and install lists go through toADExt.
 */
package com.sybevik.jianshu.core.http.models.kedaxunfei

import android.text.TextUtils

import com.sybevik.jianshu.core.http.models.ad.ADExt
import com.sybevik.jianshu.core.http.models.ad.IADEntity

import java.io.Serializable

class KDXunFeiADResponse : IADEntity(), Serializable {

    var rc: Int = 0          //70200 表示成功
    var id: String? = ""         //参数名称：{r中的id}
    var bidid: String? = ""      //参数名称：{Bid Request的唯一标识}
    var info: String? = ""//参数名称：{填充响应}
    var displayImage: String? = ""
    var ads: List<KDXunFeiADRespAd>? = null


    /**
     * Only index 0 is used, and a null or empty ads list gives null.
     */
    private fun getAd(): KDXunFeiADRespAd? {
        if (ads == null || ads!!.isEmpty()) {
            return null
        }
        return ads?.get(0)
    }

    override val ADTitle: String

        get() {
        return getAd()?.title ?: ""
    }

    override val appNameOfDownloadAD: String?

        get() {
        return getAd()?.app_name
    }

    override val ADDes: String

        get() {
        return getAd()?.desc ?: ""
    }

    override val ADMainImage: String

        get() {
        return getAd()?.img?.url ?: ""
    }

    /**
     * This has the same source as ADMainImage: both return the first ad's img url, or an empty
     * string when it is missing.
     */
    override val ADDisplayImage: String

        get() {
        return  getAd()?.img?.url ?: ""
    }

    override val ADLink: String?

        get() {
        return getAd()?.landing
    }

    override val ADDeepLink: String?

        get() {
        return getAd()?.deeplink
    }

    override val packageNameOfDownloadAD: String?

        get() {
        return ""
    }

    /**
     * This is true only when the first ad has a non-empty deeplink; ADDeepLink itself may still
     * return an empty string.
     */
    override val isADDeepLink: Boolean

        get() {
        return !TextUtils.isEmpty(getAd()?.deeplink)
    }

    override val isADClickValid: Boolean

        get() {
        return true
    }

    override val ADDeepTracker: List<String>?

        get() {
        return null
    }

    override val ADClickTracker: List<String>?

        get() {
        return getAd()?.monitor?.click_urls
    }

    override val ADImpTracker: List<String>?

        get() {
        return getAd()?.monitor?.impress_urls
    }

    override val isADImpValid: Boolean

        get() {
        return true
    }

    override val ADExt: ADExt?

        get() {
        return getAd()?.monitor?.toADExt()
    }

    /**
     * An action_type of 1 makes both isLandingAD and isDownloadAD false, and with no ad, null == 2
     * is false too.
     */
    override val isLandingAD: Boolean

        get() {
        return getAd()?.action_type == 2  // 1:打开deeplink或者landing，2：打开landing，3：app下载
    }

    override val isDownloadAD: Boolean

        get() {
        return getAd()?.action_type == 3  // 1:打开deeplink或者landing，2：打开landing，3：app下载
    }

    override val ADReadyTime: Long

        get() {
        return  0
    }

    override val vendor: String

        get() {
        return "xunfei"
    }

    override val ADResponseTime: Long

        get() {
        return  0
    }

    /**
     * 通过rc这个字段来判断是否成功：70200 代表成功，其他值代表失败
     */
    fun isSuccess(): Boolean {
        // Only the exact code 70200 counts, and since rc defaults to 0, an unset rc reads as
        // failure.
        return rc == 70200
    }
}
