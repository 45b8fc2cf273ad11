package com.sybevik.jianshu.core.http.models.notification

import java.io.Serializable

/**
 * 选题推荐通知model
 */
class HandPickNotificationModel : BaseNotificationModel(), Serializable {
    /**
     * target_id is 0 until set; target_type may stay null.
     */
    var target_type: String? = null
    var target_id: Long = 0
}
