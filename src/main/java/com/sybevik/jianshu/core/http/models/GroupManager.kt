package com.sybevik.jianshu.core.http.models

import java.io.Serializable

/**
 * 管理员
 */
data class GroupManager(
        var id: Long?,
        var group_id: Long?,
        var group_role: Int?,//角色，0游客，1岛主，2副岛主，3岛民
        var user: UserRB?//用户信息
) : Serializable
