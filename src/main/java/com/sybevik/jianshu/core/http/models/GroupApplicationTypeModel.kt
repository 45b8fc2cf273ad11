/*
 * Holds a total count and a nullable list of nested category items, each with an id, a name and a
 * selection flag that starts false.
 */
package com.sybevik.jianshu.core.http.models

class GroupApplicationTypeModel {

    var total_count: Long? = 0
    var categories: List<GroupApplicationTypeItemModel>? = null

    class GroupApplicationTypeItemModel {
        var id: Long? = 0
        var name: String? = ""
        var isSelected: Boolean = false
    }
}
