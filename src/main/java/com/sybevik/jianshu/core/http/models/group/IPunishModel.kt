/*
 * Contract for one punishment record: who was punished, by whom or by the system, on which post,
 * when, and how it is described.
 */
package com.sybevik.jianshu.core.http.models.group

import com.sybevik.jianshu.core.http.models.UserRB

interface IPunishModel {
    fun getActionDesc(): String
    fun getActionText(): String
    fun getOperator(): String
    fun getPostId(): Long
    fun getPunishAction(): Int
    fun getPunishId(): Long
    fun getPunishUser(): UserRB?
    fun getTime(): Long
    fun getTitle(): String
    fun isBySystem(): Boolean
}
