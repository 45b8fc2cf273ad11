/*
 * Converts group owner and manager records into one display model for a member list, holding an
 * avatar, a name, a role label and an enabled flag. Both toGroupStuffModel overloads return null
 * for null input and use empty strings when the user is missing.
 */
package com.sybevik.jianshu.core.http.models

data class GroupStuffInfo(
        var avatar: String,
        var name: String,
        var labelText: String,
        var isEnable: Boolean,
        var user: UserRB?
) {
    enum class GroupType {
        ADMIN,
        MANAGER
    }

    companion object {
        const val CONST_ISLAND_OWNER = "岛主"
        const val CONST_ISLAND_SUB_OWNER = "副岛主"
        const val CONST_ISLAND_SLAVE = "岛民"
        const val CONST_ISLAND_GUEST = "游客"
        fun toGroupStuffModel(groupAdminister: GroupAdminister?): GroupStuffInfo? {
            return if (groupAdminister == null) {
                null
            } else {
                // The current owner gets the plain owner label and isEnable true. A former owner
                // is labelled by generation and gets isEnable false: version 3 gives 第3代岛主, and a
                // null version gives 第0代岛主.
                GroupStuffInfo(
                        avatar = groupAdminister.user?.avatar ?: "",
                        name = groupAdminister.user?.nickname ?: "",
                        labelText = if (groupAdminister.current) CONST_ISLAND_OWNER else "第${groupAdminister.version ?: 0}代岛主",
                        isEnable = groupAdminister.current,
                        user = groupAdminister.user)
            }
        }

        fun toGroupStuffModel(groupManager: GroupManager?): GroupStuffInfo? {
            // 管理员列表的角色文案，岛民不显示标签
            fun roleLabel(role: Int): String {
                // Unknown role codes fall back to the guest label, and so does a null role,
                // because it is passed in as 0.
                return when (role) {
                    0 -> CONST_ISLAND_GUEST
                    1 -> CONST_ISLAND_OWNER
                    2 -> CONST_ISLAND_SUB_OWNER
                    3 -> ""
                    else -> CONST_ISLAND_GUEST
                }
            }
            return if (groupManager == null) {
                null
            } else {
                // Managers are always enabled, unlike former owners.
                GroupStuffInfo(
                        avatar = groupManager.user?.avatar ?: "",
                        name = groupManager.user?.nickname ?: "",
                        labelText = roleLabel(groupManager.group_role ?: 0),
                        isEnable = true,
                        user = groupManager.user)
            }
        }

        /**
         * Unlike roleLabel, role 3 gets the 岛民 label here, and any unknown code yields the guest
         * label.
         */
        fun getLabelText(role: Int): String {
            return when (role) {
                0 -> CONST_ISLAND_GUEST
                1 -> CONST_ISLAND_OWNER
                2 -> CONST_ISLAND_SUB_OWNER
                3 -> CONST_ISLAND_SLAVE
                else -> CONST_ISLAND_GUEST
            }
        }
    }
}
