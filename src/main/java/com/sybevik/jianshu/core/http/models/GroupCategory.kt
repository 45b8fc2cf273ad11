package com.sybevik.jianshu.core.http.models

import java.io.Serializable

/**
 * Group 类型 id, name 参数
 */
data class GroupCategory(
        var id: Long? = 0L,
        var name: String?
) : Serializable
