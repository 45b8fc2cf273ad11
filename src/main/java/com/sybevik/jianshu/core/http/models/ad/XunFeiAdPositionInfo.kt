package com.sybevik.jianshu.core.http.models.ad

import java.io.Serializable

class XunFeiAdPositionInfo : Serializable {
    var adw: Int? = null// 期望的素材宽 Number 否
    var adh: Int? = null// 期望的素材高 Number 否
    var adunit_id: String? = null// 广告位ID String 否
    /**
     * Non-null defaults, unlike the nullable fields above which start null.
     */
    var dp_support_status: List<Int> = listOf(1, 2)// 应用宝深度链的兼容情况
    var secure: Int = 3
    var debug: XunFeiDebug? = null
}
