/*
 * Extends the base notification with a collection and a list image, both nullable.
 */
package com.sybevik.jianshu.core.http.models.notification

import java.io.Serializable

class CollectionUpdateModel : BaseNotificationModel(), Serializable {
    var collection: com.sybevik.jianshu.core.http.models.Collection? = null
    var list_image: String? = null
}
