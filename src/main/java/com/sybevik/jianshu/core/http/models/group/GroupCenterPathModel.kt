/*
 * Wraps one row of a group-center list as a type code plus an untyped payload, so one list can mix
 * joined groups, recommended lists and visited lists. Readers must cast modelData according to
 * modelType.
 */
package com.sybevik.jianshu.core.http.models.group

data class GroupCenterPathModel(
        var modelType: Int = MODEL_TYPE_JOINED_GROUP,
        var modelData: Any? = null) {
    companion object {
        const val MODEL_TYPE_JOINED_GROUP_HEADER = 1003
        const val MODEL_TYPE_JOINED_GROUP = 1005
        /**
         * The header and empty codes have no factory; build them with the constructor, where
         * modelData stays null by default.
         */
        const val MODEL_TYPE_JOINED_GROUP_EMPTY = 1004
        const val MODEL_TYPE_RECOMMENDED_GROUP = 1002
        const val MODEL_TYPE_VISITED_GROUP = 1001

        /**
         * Each factory pairs one type code with the payload type that readers expect to cast to.
         */
        fun toJoinedGroup(groupModel: GroupFollowedModel): GroupCenterPathModel {
            return GroupCenterPathModel(MODEL_TYPE_JOINED_GROUP, groupModel)
        }

        fun toRecommendedGroup(groupListData: List<GroupRecommendModel>): GroupCenterPathModel {
            return GroupCenterPathModel(MODEL_TYPE_RECOMMENDED_GROUP, groupListData)
        }

        fun toVisitedModel(groupListData: List<GroupRecommendModel>): GroupCenterPathModel {
            return GroupCenterPathModel(MODEL_TYPE_VISITED_GROUP, groupListData)
        }
    }
}
