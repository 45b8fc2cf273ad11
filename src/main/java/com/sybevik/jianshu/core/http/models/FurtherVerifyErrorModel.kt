/*
 * Serializable data pair of a token and a sign-in name, both defaulting to empty.
 */
package com.sybevik.jianshu.core.http.models

import java.io.Serializable

data class FurtherVerifyErrorModel(
    var token: String? = "",
    var sign_in_name: String? = ""
) : Serializable
