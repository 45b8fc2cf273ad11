/*
 * Data class pairing a title with an integer category id, defaulting to empty and zero.
 */
package com.sybevik.jianshu.core.http.models

data class GroupCategoryInfo(
    var title: String? = "",
    var categoryId: Int = 0
)
