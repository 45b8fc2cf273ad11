/*
 * Extends the base notification with a note and a submission, both nullable and starting as null.
 */
package com.sybevik.jianshu.core.http.models.notification

import com.sybevik.jianshu.core.http.models.SimpleNote

import java.io.Serializable

class ContentUpdatedNotificationModel : BaseNotificationModel(), Serializable {
    var note: SimpleNote? = null
    var submission: com.sybevik.jianshu.core.http.models.CollectionSubmitNotificationModel? = null
}
