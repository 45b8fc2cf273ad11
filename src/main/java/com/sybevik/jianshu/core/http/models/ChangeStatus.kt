/*
 * Serializable holder for a remaining count that stays null until set.
 */
package com.sybevik.jianshu.core.http.models

import java.io.Serializable

class ChangeStatus : Serializable {
    var count_left: Int? = null
}
