/*
 * ResponseBean subclass adding one slug string, empty by default.
 */
package com.sybevik.jianshu.core.http.models

class DeeplinkModel : ResponseBean() {

    var slug: String? = ""
}
