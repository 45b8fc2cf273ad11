package com.sybevik.jianshu.core.http.models.kedaxunfei

import android.text.TextUtils

import com.sybevik.jianshu.core.http.models.ad.ADExt
import com.sybevik.jianshu.core.http.models.ad.IADEntity

import java.io.Serializable

class KDXunFeiADResponse : IADEntity(), Serializable {

    /**
     * Defaults to 0, so a response without rc is never a success.
     */
    var rc: Int = 0          //70200 表示成功
    var id: String? = ""         //参数名称：{r中的id}
    var bidid: String? = ""      //参数名称：{Bid Request的唯一标识}
    var info: String? = ""//参数名称：{填充响应}
    var displayImage: String? = ""
    var ads: List<KDXunFeiADRespAd>? = null


    /**
     * Only the first ad is used. When ads is null or empty, each getter falls back to an empty
     * string, null or false.
     */
    private fun getAd(): KDXunFeiADRespAd? {
        if (ads == null || ads!!.isEmpty()) {
            return null
        }
        return ads?.get(0)
    }

    override fun getADTitle(): String {
        return getAd()?.title ?: ""
    }

    override fun getAppNameOfDownloadAD(): String? {
        return getAd()?.app_name
    }

    override fun getADDes(): String {
        return getAd()?.desc ?: ""
    }

    override fun getADMainImage(): String {
        return getAd()?.img?.url ?: ""
    }

    override fun getADDisplayImage(): String {
        // Reads the same img url as getADMainImage, so both return identical values.
        return  getAd()?.img?.url ?: ""
    }

    override fun getADLink(): String? {
        return getAd()?.landing
    }

    override fun getADDeepLink(): String? {
        return getAd()?.deeplink
    }

    override fun getPackageNameOfDownloadAD(): String? {
        return ""
    }

    override fun isADDeepLink(): Boolean {
        // True only when the first ad has a non-empty deeplink. action_type is not consulted.
        return !TextUtils.isEmpty(getAd()?.deeplink)
    }

    override fun isADClickValid(): Boolean {
        return true
    }

    override fun getADDeepTracker(): List<String>? {
        return null
    }

    override fun getADClickTracker(): List<String>? {
        return getAd()?.monitor?.click_urls
    }

    override fun getADImpTracker(): List<String>? {
        return getAd()?.monitor?.impress_urls
    }

    override fun isADImpValid(): Boolean {
        return true
    }

    override fun getADExt(): ADExt? {
        return getAd()?.monitor?.toADExt()
    }

    override fun isLandingAD(): Boolean {
        // With no ad, the null action_type compares unequal, so this and isDownloadAD both return
        // false.
        return getAd()?.action_type == 2  // 1:打开deeplink或者landing，2：打开landing，3：app下载
    }

    override fun isDownloadAD(): Boolean {
        return getAd()?.action_type == 3  // 1:打开deeplink或者landing，2：打开landing，3：app下载
    }

    override fun getADReadyTime(): Long {
        return  0
    }

    override fun getVendor(): String {
        return "xunfei"
    }

    override fun getADResponseTime(): Long {
        return  0
    }

    /**
     * 通过rc这个字段来判断是否成功：70200 代表成功，其他值代表失败
     */
    fun isSuccess(): Boolean {
        return rc == 70200
    }
}
