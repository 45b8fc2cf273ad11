/*
 * A serializable hobby tag that can hold child tags in sub_hobbies, and isParentHobby reports
 * whether any children are present.
 */
package com.sybevik.jianshu.core.http.models

import java.io.Serializable

import jianshu.foundation.util.CollectionUtils

data class HobbyModel(var key: String? = "",
                      var img: String? = "",
                      var name: String? = "",
                      var selected: Boolean? = false,
                      var isCurrentTab: Boolean? = false, //当前页兴趣标签
                      var sub_hobbies: List<HobbyModel>? = null) : Serializable {


    fun isParentHobby(): Boolean {
        return CollectionUtils.isNotEmpty(sub_hobbies)
    }
}
