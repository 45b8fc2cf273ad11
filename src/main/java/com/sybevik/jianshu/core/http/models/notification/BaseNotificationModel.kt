/*
 * Shared push fields; text fields start as empty strings and image_url as null.
 */
package com.sybevik.jianshu.core.http.models.notification

import java.io.Serializable

open class BaseNotificationModel : Serializable {
    var url = ""
    var title = ""
    var image_url: String? = null
    var message = ""
}
