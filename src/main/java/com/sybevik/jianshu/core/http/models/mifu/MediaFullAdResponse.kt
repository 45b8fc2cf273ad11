/*
 * A serializable mifu ad response that exposes its parsed fields through the IADEntity getters, so
 * code holding an IADEntity can read it like any other vendor's ad. Most getters return one field
 * as is. The image getters pick the first entry of img. flowAdType decides between video and image
 * from adtype, subadtype and mediafile. The deep-link, download and ext getters, the two times and
 * the validity and landing flags return fixed values, so only click, impression, image, video,
 * text and landing-page data vary between instances.
 */
package com.sybevik.jianshu.core.http.models.mifu

import android.text.TextUtils
import com.sybevik.jianshu.core.http.models.ad.ADExt
import com.sybevik.jianshu.core.http.models.ad.IADEntity
import java.io.Serializable

class MediaFullAdResponse : IADEntity(), Serializable {
    /**
     * 点击监测
     */
    var cm: List<String>? = null
    /**
     * 图片广告的物料原图
     */
    var img: List<String>? = null
    /**
     * 曝光监测
     */
    var pm: List<String>? = null
    /**
     * 广告id
     */
    var adid: String? = ""

    /**
     * 广告类型，3 为视频
     */
    var adtype: String? = ""

    /**
     * 子广告类型，1 为插播视频广告
     */
    var subadtype: String? = ""

    /**
     * 动态图片、视频地址
     */
    var mediafile: String? = ""

    /**
     * 标题
     */
    var title: String? = ""

    /**
     * 内容简介
     */
    var desc: String? = ""

    /**
     * 落地页地址
     */
    var lp: String? = ""

    /**
     * 广告格式
     */
    var adformat: String? = ""


    /**
     * A var rather than a constant, so vendor reports whatever is assigned here for this instance.
     */
    var mifuVendor: String = "mifu"


    override val impId: String?


        get() {
        // The impression id is the ad id, so it is null or empty whenever adid is.
        return adid
    }

    override val vendor: String

        get() {
        return mifuVendor
    }

    /**
     * For example, adtype "3", subadtype "1" and a non-empty mediafile give 53. The same ad with
     * an empty or null mediafile gives 51, so a video ad without a video address is shown as an
     * image ad.
     */
    override val flowAdType: Int
        get() {
        // 53：视频广告，51：图片广告
        if (adtype == "3" && subadtype == "1" && !TextUtils.isEmpty(ADVideoUrl)) {
            return 53
        }
        return 51
    }

    override val ADVideoUrl: String?

        get() {
        return mediafile
    }

    override val ADMainImage: String

        get() {
        // If img is null or empty this gives an empty string, not null; otherwise only the first
        // image is used and any further entries are ignored.
        return if (!img.isNullOrEmpty()) img!![0] else ""
    }

    /**
     * 用于展示的图片地址
     *
     * @return 用于展示的图片地址
     */
    override val ADDisplayImage: String
        get() {
        // The display image is the same first material image as ADMainImage.
        return ADMainImage
    }

    /**
     * 标题
     *
     * @return 标题
     */
    override val ADTitle: String?
        get() {
        return title
    }

    /**
     * 内容简介
     *
     * @return 内容简介
     */
    override val ADDes: String?
        get() {
        return desc
    }

    /**
     * 落地页链接
     *
     * @return 落地页链接
     */
    override val ADLink: String?
        get() {
        return lp
    }

    /**
     * 曝光监测地址
     *
     * @return 曝光监测地址
     */
    override val ADImpTracker: List<String>?
        get() {
        return pm
    }

    /**
     * 点击监测地址
     *
     * @return 点击监测地址
     */
    override val ADClickTracker: List<String>?
        get() {
        return cm
    }

    /***
     * 无，下载广告安装包名
     *
     * @return 下载广告安装包名
     */
    override val packageNameOfDownloadAD: String?
        get() {
        return null
    }

    /**
     * 无，下载广告安装App名称
     *
     * @return 下载广告安装App名称
     */
    override val appNameOfDownloadAD: String?
        get() {
        return null
    }

    /**
     * 无，Deep link广告使用的连接
     *
     * @return Deep link广告使用的连接
     */
    override val ADDeepLink: String?
        get() {
        // Gives an empty string rather than null, while isADDeepLink stays false, so callers
        // checking for null will see a value.
        return ""
    }

    /**
     * 无
     *
     * @return Deep link广告跳转成功监测链接
     */
    override val ADDeepTracker: MutableList<String>?
        get() {
        return null
    }

    /**
     * 非 deeplink 类型
     *
     * @return 是否为 deeplink 广告
     */
    override val isADDeepLink: Boolean
        get() {
        return false
    }

    /**
     * 广告是否是下载广告
     *
     * @return 广告是否是下载广告
     */
    override val isDownloadAD: Boolean
        get() {
        return false
    }

    /**
     * 是否为落地页广告（html广告）
     *
     * @return 是否为 html 广告
     */
    override val isLandingAD: Boolean
        get() {
        // Always true, so every ad of this type is handled as a landing-page ad that opens lp.
        return true
    }

    /**
     * 无 ex 对象，ex 对象传递一些非标准字段的属性
     */
    override val ADExt: ADExt?
        get() {
        return null
    }

    /**
     * 入库时间
     */
    override val ADResponseTime: Long
        get() {
        // Both times are fixed at 0 for this vendor.
        return 0
    }

    /**
     * 广告加载完成时间
     */
    override val ADReadyTime: Long
        get() {
        return 0
    }

    /**
     * 广告是否支持有效点击监控
     *
     * @return 广告是否支持有效点击监控
     */
    override val isADClickValid: Boolean
        get() {
        return true
    }

    /**
     * 广告是否支持有效曝光监控
     *
     * @return 广告是否支持有效曝光监控
     */
    override val isADImpValid: Boolean
        get() {
        return true
    }

}
