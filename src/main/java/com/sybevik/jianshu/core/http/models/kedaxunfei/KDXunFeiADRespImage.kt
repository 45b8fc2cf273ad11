/*
 * Serializable holder for an image URL with its width and height, all starting empty or zero.
 */
package com.sybevik.jianshu.core.http.models.kedaxunfei

import java.io.Serializable

class KDXunFeiADRespImage : Serializable {
    var url: String? = ""
    var width: Int = 0
    var height: Int = 0
}
