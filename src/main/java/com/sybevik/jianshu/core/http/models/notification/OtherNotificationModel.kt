/*
 * A Serializable notification model that adds no fields to BaseNotificationModel.
 */
package com.sybevik.jianshu.core.http.models.notification

import java.io.Serializable

class OtherNotificationModel : BaseNotificationModel(), Serializable
