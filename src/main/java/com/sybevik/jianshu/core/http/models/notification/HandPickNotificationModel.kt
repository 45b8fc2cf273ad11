package com.sybevik.jianshu.core.http.models.notification

import java.io.Serializable

/**
 * 选题推荐通知model
 */
class HandPickNotificationModel : BaseNotificationModel(), Serializable {
    /**
     * target_id is 0 until set; the other two fields may stay null.
     */
    var target_type: String? = null
    var target_id: Long = 0
    var image_url: String? = null
}
