/*
 * Holds a mutable list of integer types, empty unless one is given.
 */
package com.sybevik.jianshu.core.http.models

data class ADSettingModel(
    var type: MutableList<Int> = mutableListOf()
)
