package com.sybevik.jianshu.core.http.models.notification

import java.io.Serializable

/**
 * H5通知model
 */
class H5NotificationModel : BaseNotificationModel(), Serializable
