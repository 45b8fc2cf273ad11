/*
 * Bridge message that pairs a function name and a callback id with an Error as its args.
 */
package com.sybevik.jianshu.core.http.models.h5

import com.sybevik.jianshu.core.http.error.Error

class BindWechatAndPhoneH5Obj {
    var func: String? = null
    var callbackId: String? = null
    var args: Error? = null
}
