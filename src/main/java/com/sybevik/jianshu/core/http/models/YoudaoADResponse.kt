package com.sybevik.jianshu.core.http.models

import android.text.TextUtils

import com.sybevik.jianshu.core.http.models.ad.ADExt
import com.sybevik.jianshu.core.http.models.ad.IADEntity

import java.io.Serializable

class YoudaoADResponse : IADEntity(), Serializable {

  companion object {
    const val STYLE_NAME_LARGE_IMAGE = "Android信息流一屏首页-不限-宽图"
    const val STYLE_NAME_SMALL_IMAGE = "Android信息流一屏首页-不限-方图"
  }

  var imptracker: List<String>? = null
  var clktrackers: List<String>? = null
  var playtrackers: YoudaoTracker? = null
  var dptrackers: List<String>? = null
  var callbacktrackers: List<String>? = null
  var error: List<String>? = null
  var videoloaded: List<String>? = null
  var videourl: String? = null
  var videosize: Long? = null
  var videoduration: String? = null
  var videowidth: Int? = null
  var videoheight: Int? = null
  var prefetch: Boolean? = null
  var endcardhtml: String? = null
  var creativeid: Int? = -1
  var clk: String? = ""
  var deeplink: String? = ""
  var ydAdType: Int? = -1
  var styleName: String? = ""
  var iconimage: String? = ""
  var mainimage: String? = ""
  var mainimage1: String? = ""
  var text: String? = ""
  var title: String? = ""
  var ctaText: String? = ""
  var appName: String? = ""
  var packageName: String? = ""
  var displayImage: String? = ""

  override fun getADLink(): String? = clk

  override fun getADDeepLink(): String? = deeplink

  override fun getADImpTracker(): List<String>? = imptracker

  override fun getADClickTracker(): List<String>? = clktrackers

  override fun getADDeepTracker(): List<String>? = dptrackers

  /**
   * TextUtils.isEmpty treats null and the "" default alike, so only a non-empty deeplink counts.
   */
  override fun isADDeepLink(): Boolean = !TextUtils.isEmpty(deeplink)

  /**
   * Null fields come back as "", so these getters never return null.
   */
  override fun getADDes(): String = text ?: ""

  override fun getADTitle(): String = title ?: ""

  override fun getADDisplayImage(): String = displayImage ?: ""

  override fun getPackageNameOfDownloadAD(): String? = packageName

  override fun getAppNameOfDownloadAD(): String? = appName

  /**
   * ydAdType 0 means landing and 1 means download. Null, the -1 default or any other value makes
   * both checks false.
   */
  override fun isLandingAD(): Boolean = ydAdType != null && ydAdType == 0

  override fun isDownloadAD(): Boolean = ydAdType != null && ydAdType == 1

  override fun isADClickValid(): Boolean = true

  override fun isADImpValid(): Boolean = true

  override fun getVendor(): String = "youdao"

  override fun getADResponseTime(): Long = 0

  override fun getADReadyTime(): Long = 0

  override fun getADExt(): ADExt? = null

  override fun getADMainImage(): String = mainimage ?: ""

  /**
   * Only an exact match of the large-image style name yields 50. The small-image name, any other
   * name and null all yield 51.
   */
  override fun getFlowAdType(): Int {
    return when (styleName) {
      STYLE_NAME_LARGE_IMAGE -> 50
      STYLE_NAME_SMALL_IMAGE -> 51
      else -> 51
    }
  }
}
