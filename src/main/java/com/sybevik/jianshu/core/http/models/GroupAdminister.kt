/*
 * Serializable data record of an id, version, current flag, user and manager flag.
 */
package com.sybevik.jianshu.core.http.models

import java.io.Serializable

data class GroupAdminister(
    var id: Long?,
    var version: Int?,
    var current: Boolean,
    var user: UserRB?,
    var isManager: Boolean = false
) : Serializable
