/*
 * Static helpers for a group of notification settings. One decides whether the group counts as
 * open. The other writes the group's Chinese name and an opened-count summary into a settings row.
 */
package com.sybevik.jianshu.ui.user.settings.notification.util

import com.sybevik.jianshu.common.view.setting.CommonSettingItemView
import com.sybevik.jianshu.core.http.models.NotificationSettingModel

class NotificationSettingUtil{
    companion object {
        /**
         * An unnamed group counts as open if any child's `opened` is not false, so null counts as
         * open. A null model or null types also gives true, but an empty types list gives false. A
         * named group uses its own `opened` flag, and null there gives false.
         */
        fun isParentItemOpenStatus(groupModel: NotificationSettingModel.NotificationSettingGroupModel?): Boolean {
            return if (groupModel?.name.isNullOrEmpty()) {
                groupModel?.let { model ->
                    model.types?.let {
                        it.any { child -> child.opened != false }
                    } ?: true
                } ?: true
            } else {
                groupModel?.opened ?: false
            }
        }

        fun updateOpenCount(parentView: CommonSettingItemView?, parentModel:NotificationSettingModel.NotificationSettingGroupModel?) {
            // Only children with `opened == true` are counted. For example, 2 of 5 gives
            // "（2/5已开启）". A null model or null or empty types falls back to "部分已开启".
            val getSubModelContent: (NotificationSettingModel.NotificationSettingGroupModel?) -> String = {
                it?.let {
                    it.types?.takeIf { subModels -> subModels.isNotEmpty() }?.let { subModels ->
                        val openedCount = subModels.count { child -> child.opened == true }
                        "（${openedCount}/${subModels.size}已开启）"
                    }
                } ?: "部分已开启"
            }
            parentView?.setLeftMainContentText("${parentModel?.zh_name ?: ""}${getSubModelContent(parentModel)}")

        }
    }

}
