/*
 * Adapts a deserialized Youdao ad payload to the shared IADEntity interface, so callers can read
 * links, trackers, text and images without knowing the vendor format. Most overrides pass a field
 * straight through. Nullable text and image fields turn into "", and the timing and extension
 * values are fixed constants. ydAdType decides whether the ad counts as a landing or a download
 * ad, and styleName picks the feed layout code.
 */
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
  /**
   * A default of -1 means unset, so a payload without ydAdType makes both isLandingAD and
   * isDownloadAD false.
   */
  var creativeid: Int? = -1
  var clk: String? = ""
  var deeplink: String? = ""
  var ydAdType: Int? = -1
  /**
   * The value is compared by exact string equality in flowAdType, so any difference in spelling
   * falls back to the small-image code.
   */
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

  override val ADLink: String?

      get() = clk

  override val ADDeepLink: String?

      get() = deeplink

  override val ADImpTracker: List<String>?

      get() = imptracker

  override val ADClickTracker: List<String>?

      get() = clktrackers

  override val ADDeepTracker: List<String>?

      get() = dptrackers

  /**
   * Null and "" both count as absent, so the default empty deeplink reports no deep link.
   */
  override val isADDeepLink: Boolean
      get() = !TextUtils.isEmpty(deeplink)

  override val ADDes: String
      get() = text ?: ""

  override val ADTitle: String

      get() = title ?: ""

  override val ADDisplayImage: String

      get() = displayImage ?: ""

  override val packageNameOfDownloadAD: String?

      get() = packageName

  override val appNameOfDownloadAD: String?

      get() = appName

  /**
   * Only 0 means landing and only 1 means download; every other value, including the -1 default,
   * matches neither.
   */
  override val isLandingAD: Boolean
      get() = ydAdType != null && ydAdType == 0

  override val isDownloadAD: Boolean

      get() = ydAdType != null && ydAdType == 1

  override val isADClickValid: Boolean

      get() = true

  override val isADImpValid: Boolean

      get() = true

  override val vendor: String

      get() = "youdao"

  override val ADResponseTime: Long

      get() = 0

  override val ADReadyTime: Long

      get() = 0

  override val ADExt: ADExt?

      get() = null

  override val ADMainImage: String

      get() = mainimage ?: ""

  override val flowAdType: Int
      get() {
    // Only an exact match on STYLE_NAME_LARGE_IMAGE yields 50. The small-image style, any other
    // name and null all yield 51.
    return when (styleName) {
      STYLE_NAME_LARGE_IMAGE -> 50
      STYLE_NAME_SMALL_IMAGE -> 51
      else -> 51
    }
  }
}
