/*
 * Models an ADAW bid response and exposes its first bid through the IADEntity accessors. status
 * decides success and a fallback code. landingPageType on the first bid decides whether the ad is
 * a download, landing or deep-link ad, and getADLink uses that choice to pick a URL. Text and
 * image accessors reach through nested BidModel, AWADTextResponse and AWADImageResponse objects
 * and turn missing values into "". Every bid accessor reads index 0, so bid must be null or
 * non-empty.
 */
package com.sybevik.jianshu.core.http.models.ad

import java.io.Serializable

class ADAWADResponse : IADEntity(), Serializable {
  var status: Int? = 0
  var id: Long? = 0L
  var bid: List<BidModel>? = null

  val code: Int
    get() {
      // A missing status reports 204. For example, status 200 gives 200 and null gives 204.
      return status ?: 204 //NO CONTENT
    }

  val isSuccess: Boolean
    get() {
      // Only exactly 200 counts as success; the default 0 and a 204 do not.
      return status != null && status == 200
    }

  val imageList: List<String>?
    get() {
      // Null URLs become "", so the result keeps one entry per image data.
      return bid?.get(0)?.image?.imageDatas?.map { it.url ?: "" }
    }

  override fun isDownloadAD(): Boolean {
    // landingPageType 2 means download, 1 means landing and 3 means deep link; the default 0
    // matches none of them.
    return bid?.get(0)?.landingPageType != null && bid?.get(0)?.landingPageType == 2
  }

  override fun isLandingAD(): Boolean {
    return bid?.get(0)?.landingPageType != null && bid?.get(0)?.landingPageType == 1
  }

  override fun isADDeepLink(): Boolean {
    return bid?.get(0)?.landingPageType != null && bid?.get(0)?.landingPageType == 3
  }

  override fun getADLink(): String? {
    // Download ads link to downloadUrl. Every other type, including deep link, uses landingPage,
    // and a missing value gives "".
    return if (isDownloadAD()) {
      bid?.get(0)?.downloadUrl ?: ""
    } else {
      bid?.get(0)?.landingPage ?: ""
    }
  }

  override fun getADDeepLink(): String? {
    return bid?.get(0)?.deeplinkUrl ?: ""
  }

  override fun getADImpTracker(): List<String>? {
    return bid?.get(0)?.imps?.toList()
  }

  override fun getADClickTracker(): List<String>? {
    return bid?.get(0)?.clks?.toList()
  }

  override fun getADDeepTracker(): List<String>? {
    return bid?.get(0)?.imps?.toList()
  }

  override fun getADDes(): String? {
    return bid?.get(0)?.text?.text ?: ""
  }

  override fun getADTitle(): String? {
    return bid?.get(0)?.text?.title ?: ""
  }

  override fun getPackageNameOfDownloadAD(): String? {
    return bid?.get(0)?.bundle ?: ""
  }

  override fun getAppNameOfDownloadAD(): String? {
    return null
  }

  override fun isADClickValid(): Boolean {
    return true
  }

  override fun isADImpValid(): Boolean {
    return true
  }

  override fun getVendor(): String = "adaw"

  override fun getADResponseTime(): Long = 0

  override fun getADReadyTime(): Long = 0

  override fun getADExt(): ADExt? = null

  /**
   * Reads the first image data, so imageDatas must also be null or non-empty.
   */
  override fun getADMainImage(): String? = bid?.get(0)?.image?.imageDatas?.get(0)?.url ?: ""

  override fun getADDisplayImage(): String? = bid?.get(0)?.displayImage ?: ""

  fun setDisplayImage(imgUrl: String?) {
    // Does nothing when bid is null. Otherwise it stores the URL on the first bid, where
    // getADDisplayImage reads it back.
    bid?.get(0)?.displayImage = imgUrl
  }

  class BidModel : Serializable {
    var clks: List<String>? = null
    var deeplinkUrl: String? = ""
    var landurl: String? = ""
    var displayImage: String? = ""
    var bidInfo: ADAWImp.ADAWBindInfo? = null
    var bundle: String? = ""
    var impid: String? = ""
    var imps: List<String>? = null
    var landingPageType: Int? = 0
    var landingPage: String? = ""
    var downloadUrl: String? = ""
    var text: AWADTextResponse? = null
    var image: AWADImageResponse? = null //图片
  }

  class AWADTextResponse : Serializable {
    var title: String? = ""
    var text: String? = ""
  }

  class AWADImageResponse() : Serializable {
    var imageDatas: List<ImageData>? = null
    var creativeid: String? = ""

    class ImageData : Serializable {
      var h: Int? = 0
      var w: Int? = 0
      var url: String? = ""
    }
  }

}
