/*
 * Adds an optional chat, null by default, to the base notification fields.
 */
package com.sybevik.jianshu.core.http.models.notification

import com.sybevik.jianshu.core.http.models.Chat

import java.io.Serializable

class ChatMessageNotificationModel : BaseNotificationModel(), Serializable {
    var chat: Chat? = null

}
