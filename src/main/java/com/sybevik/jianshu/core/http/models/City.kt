/*
 * Serializable city with a nullable id and name, both null by default.
 */
package com.sybevik.jianshu.core.http.models

import java.io.Serializable

class City : Serializable {
    var id: Long? = null
    var name: String? = null
}
