/*
 * Serializable holder of three nullable strings: status, url and text.
 */
package com.sybevik.jianshu.core.http.models

import java.io.Serializable

class SettingsConfigModelResp : Serializable {
    var status: String? = null
    var url: String? = null
    var text: String? = null
}
