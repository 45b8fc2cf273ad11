/*
 * Mutable holder of a function name, callback id, theme string and an invalid flag that defaults
 * to false.
 */
package com.sybevik.jianshu.core.http.models.h5

class SetThemeH5Obj {
    var func: String? = null
    var callbackId: String? = null
    var args: Args? = null

    class Args {
        var theme: String? = null
        var invalid: Boolean = false
    }
}
