/*
 * Same envelope as the base variant, but data is typed as a chat notification.
 */
package com.sybevik.jianshu.core.http.models.notification

import java.io.Serializable

class XiaoMiNotificationChatModel : Serializable {
    var carson: Int? = -1
    var type: Int? = -1
    var data: ChatMessageNotificationModel? = null
    var push_id: String = ""
}
