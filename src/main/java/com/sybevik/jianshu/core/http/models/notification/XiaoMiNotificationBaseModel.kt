/*
 * Wraps a base notification with push_id and two nullable integers that start at -1.
 */
package com.sybevik.jianshu.core.http.models.notification

import java.io.Serializable

class XiaoMiNotificationBaseModel : Serializable {
    var carson: Int? = -1
    var type: Int? = -1
    var data: BaseNotificationModel? = null
    var push_id: String = ""
}
