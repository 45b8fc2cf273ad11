/*
 * Contact totals plus index arrays for user, invalid and nonuser entries.
 */
package com.sybevik.jianshu.core.http.models

/**
 * Generated equals compares the IntArray fields by reference.
 */
data class ContactModel(
    var total: Int = 0,
    var valid_count: Int = 0,
    var user_count: Int = 0,
    var user_indexes: IntArray,
    var invalid_indexes: IntArray,
    var nonuser_indexes: IntArray
)
