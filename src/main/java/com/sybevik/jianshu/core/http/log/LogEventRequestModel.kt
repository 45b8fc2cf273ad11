/*
 * Wraps a list of log events as a serializable request body.
 */
package com.sybevik.jianshu.core.http.log

import java.io.Serializable

class LogEventRequestModel : Serializable {
    private var logs: List<LogEvent>? = null

    fun setLogs(logList: List<LogEvent>) {
        logs = logList
    }
}
