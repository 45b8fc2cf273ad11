/*
 * Pairs a name with a phone number, both defaulting to empty strings.
 */
package com.sybevik.jianshu.core.http.models

data class PhoneDots(
    var name: String = "",
    var phone: String = ""
)
