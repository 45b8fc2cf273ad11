/*
 * Routes module bus calls for the tracker: a synchronous call named "tracker/trackEvent" hands its
 * first parameter, as a LogEvent, to the EventUploader singleton's queue and returns null. URL
 * jobs return an empty string.
 */
package com.obrovan.wireless.tracker

import android.content.Context
import com.sybevik.jianshu.core.http.log.LogEvent
import com.obrovan.wireless.tracker.event.EventUploader
import jianshu.foundation.bus.BusinessBusObject

class TrackerModuleBusAcceptor(host: String) : BusinessBusObject(host) {

    override fun doBusinessJob(context: Context?, bizName: String?, vararg param: Any?): Any? {
        if ("tracker/trackEvent" == bizName) {
            // Throws if the first argument is missing or is not a LogEvent, since the index and
            // cast are unchecked.
            val event = param[0] as LogEvent
            EventUploader.getInstance().enqueue(event)
        }
        return null
    }

    override fun doAsyncBusinessJob(context: Context?, bizName: String?, resultListener: AsyncCallResultListener?, vararg param: Any) {

    }

    override fun doAsyncURLJob(context: Context?, url: String?, resultListener: AsyncCallResultListener?) {}

    override fun doURLJob(context: Context?, url: String?): Any {
        return ""
    }
}
