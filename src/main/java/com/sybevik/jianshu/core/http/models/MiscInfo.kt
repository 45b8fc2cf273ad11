/*
 * Holds miscellaneous page data: current-event banners, subtitle entries and an optional banner
 * ad. addBannerAd turns an ad into a vendor-ad CurrentEvent placed first in the list.
 * hasManyBanners counts only events that have an image.
 */
package com.sybevik.jianshu.core.http.models

import android.text.TextUtils
import com.sybevik.jianshu.core.http.models.ad.IADEntity
import java.io.Serializable

class MiscInfo : Serializable {
    var mUserInfoPageVisibleToUser: Boolean? = false
    var current_events: MutableList<CurrentEvent>? = null
    var sub_titles: List<SubTitleInfo>? = null
    var bannerAdData: IADEntity? = null
    /**
     * A null ad is ignored. Each call prepends another event, so calling it twice adds two events.
     */
    fun addBannerAd(adData: IADEntity?) {
        if (adData == null) {
            return
        }
        bannerAdData = adData
        if (current_events == null) {
            current_events = ArrayList()
        }
        val event = CurrentEvent()
        event.impId = adData.impId
        event.image = adData.ADMainImage
        event.url = adData.ADLink
        event.title = adData.ADTitle
        event.type = CurrentEvent.Companion.TYPE_VENDOR_AD
        current_events?.add(0, event)
    }

    // 是否显示多个banner
    fun hasManyBanners(): Boolean {
        val size = if (current_events != null) {
            // Events with an empty image are not counted. For example, three events with one empty
            // image count as two, which gives true.
            val finalList = current_events!!.filterNot { TextUtils.isEmpty(it.image) }
            finalList.size
        } else {
            0
        }
        return size > 1
    }

    class CurrentEvent : Serializable {
        var image: String? = ""
        var url: String? = ""
        var title: String? = ""

        // 目前0为正常，1为第三方事件专用
        var type: Int? = 0
        var impId: String? = ""

        companion object {
            const val TYPE_VENDOR_AD = 1
        }
    }

    class SubTitleInfo : Serializable {
        var type = 0
        var text: String? = ""
        var needRedDot = false
    }
}
