/*
 * Accepts bus requests for the host it is given; the synchronous business job ignores its name and
 * params and returns null on every call.
 */
package com.obrovan.wireless

import android.content.Context
import jianshu.foundation.bus.BusinessBusObject

class SearchModuleBusAcceptor(host: String) : BusinessBusObject(host) {
    override fun doAsyncBusinessJob(
        context: Context?,
        bizName: String?,
        resultListener: AsyncCallResultListener?,
        vararg param: Any?
    ) {
        TODO("not implemented")
    }

    override fun doAsyncURLJob(context: Context?, url: String?, resultListener: AsyncCallResultListener?) {
        TODO("not implemented")
    }

    override fun doURLJob(context: Context?, url: String?): Any {
        TODO("not implemented")
    }

    /**
     * No bizName is matched, so every caller receives null.
     */
    override fun doBusinessJob(context: Context?, bizName: String?, vararg param: Any?): Any? {

        return null
    }
}
