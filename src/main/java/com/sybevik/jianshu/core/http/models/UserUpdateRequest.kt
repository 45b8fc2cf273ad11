/*
 * Serializable holder of three optional profile fields, each null until set.
 */
package com.sybevik.jianshu.core.http.models

import java.io.Serializable

class UserUpdateRequest() : Serializable{
    var nickname:String? = null
    var gender:Int? = null
    var birthdate:String? = null
}
