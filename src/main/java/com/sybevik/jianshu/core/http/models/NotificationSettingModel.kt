/*
 * Holds notification settings as named groups of child types plus standalone child entries, each
 * carrying an opened flag that defaults to true.
 */
package com.sybevik.jianshu.core.http.models

import java.io.Serializable

class NotificationSettingModel : Serializable {
    var group_list: List<NotificationSettingGroupModel>? = null
    /**
     * Reuses the child model type, so standalone entries have the same fields as entries inside a
     * group.
     */
    var single_groups: List<NotificationSettingGroupModel.NotificationSettingChildModel>? = null

    class NotificationSettingGroupModel : Serializable {
        var types: List<NotificationSettingChildModel>? = null
        var zh_name: String? = ""
        var name: String? = ""
        var opened: Boolean? = true

        class NotificationSettingChildModel : Serializable {
            var name: String? = null
            var zh_name: String? = null
            var id: Int? = 0
            var opened: Boolean? = true
        }
    }
}
