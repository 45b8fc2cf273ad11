package com.sybevik.jianshu.core.http.models

import java.io.Serializable

/**
 * @描述 {文章专题}.
 */
class SubjectModel : Serializable {
    var id = 0 //专题id
    var name: String? = "" //专题名称
    var editable: Boolean? = true //是否可修改
    var inEditMode: Boolean = false //标记是否已添加到编辑器
    var selected: Boolean? = false //标记是否已选中
    /**
     * Separate from selected; non-null and false until set.
     */
    var isSubjectSelected: Boolean = false
}
