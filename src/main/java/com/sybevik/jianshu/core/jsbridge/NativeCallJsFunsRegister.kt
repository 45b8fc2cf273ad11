/*
 * Keeps pending native-to-page callbacks under increasing integer ids, adding one per sent call
 * and removing it when its reply is looked up; both methods are synchronized.
 */
package com.sybevik.jianshu.core.jsbridge

import android.util.SparseArray
import com.sybevik.jianshu.core.jsbridge.AbsJsBridge.INativeCallJsCallback

class NativeCallJsFunsRegister {
    private var callbacks: SparseArray<INativeCallJsCallback>
    private var key: Int = 0

    init {
        callbacks = SparseArray()
    }

    @Synchronized
    fun generateCallbackIdByFunName(funName: INativeCallJsCallback?): String {
        if (funName == null) {
            return "-1"
        }

        // Pre-increment makes the first id 1, so no id equals the "-1" that means no callback.
        callbacks.append(++key, funName)
        return key.toString() + ""
    }

    @Synchronized
    fun findCallbackById(callbackId: Int): INativeCallJsCallback? {
        val callback = callbacks.get(callbackId)
        if (callback != null) {
            callbacks.remove(callbackId)
            return callback
        }
        return null
    }
}
