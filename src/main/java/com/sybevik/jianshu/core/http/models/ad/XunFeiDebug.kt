/*
 * Holds the optional debug settings that XunFeiAdPositionInfo carries in debug.
 */
package com.sybevik.jianshu.core.http.models.ad

import java.io.Serializable

class XunFeiDebug : Serializable {
    var action_type: Int? = null// 跳转形式
    var landing_type: Int? = null// 跳转时的素材类型
    var ext: Any? = null// 额外字段
}
