/*
 * Holds a named function call, its arguments and a callback id; Args.amount starts at -1.
 */
package com.sybevik.jianshu.core.http.models.h5

class ShowDialogH5Obj {
    var func: String? = null
    var args: Args? = null
    var callbackId: String? = null

    inner class Args {
        var amount: Int = -1
        var title: String? = null
        var guid: String? = null
    }
}
