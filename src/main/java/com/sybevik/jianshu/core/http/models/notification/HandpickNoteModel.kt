/*
 * Extends the base notification with a target type and a numeric target id.
 */
package com.sybevik.jianshu.core.http.models.notification

/**
 * 优秀文章，话题推荐
 */
class HandpickNoteModel : BaseNotificationModel() {
    /**
     * 推送目标的类型，如文章
     */
    var target_type: String = ""

    /**
     * Typed as Long through 0L, and zero until assigned.
     */
    var target_id = 0L

    /**
     * Known target_type values.
     */
    companion object {
        const val TYPE_NOTE = "Note"
        const val TYPE_GROUP_TOPIC = "GroupTopic"
    }
}
