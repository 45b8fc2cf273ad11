/*
 * Serializable holder for a current avatar widget and a list of avatar widgets; either may be
 * null.
 */
package com.sybevik.jianshu.core.http

import com.sybevik.jianshu.core.http.models.AvatarWidgetModel
import java.io.Serializable

/**
 * 头像挂件
 */
class UserAvatarWidgetModel : Serializable {
    var current_avatar_widget: AvatarWidgetModel? = null
    var avatar_widgets: List<AvatarWidgetModel>? = null
}
