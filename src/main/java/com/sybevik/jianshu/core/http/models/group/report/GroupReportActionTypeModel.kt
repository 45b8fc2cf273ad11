/*
 * One selectable report option: a key, content text and a selection flag.
 */
package com.sybevik.jianshu.core.http.models.group.report

import java.io.Serializable

class GroupReportActionTypeModel : Serializable {
    var isItemSelected: Boolean = false
    var content: String? = null
    var key: String? = null
}
