/*
 * Holds the uuid returned for sharing a paid book, null until set.
 */
package com.sybevik.jianshu.core.http.models

import java.io.Serializable

class PaidBooksShareUUIDResp : Serializable {
    var uuid: String? = null
}
