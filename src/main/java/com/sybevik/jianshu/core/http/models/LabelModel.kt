/*
 * A label that may hold child labels, where equality compares only ids.
 */
package com.sybevik.jianshu.core.http.models

import jianshu.foundation.util.CollectionUtils

class LabelModel {
    var id: Long? = null
    var name: String? = null
    var sub_labels: List<LabelModel>? = null

    override fun equals(other: Any?): Boolean {
        // A label with a null id equals no object, not even itself.
        return if (id != null && other != null && other is LabelModel) {
            id == other.id
        } else false
    }

    fun isParentLabel(): Boolean {
        return CollectionUtils.isNotEmpty(sub_labels)
    }
}
