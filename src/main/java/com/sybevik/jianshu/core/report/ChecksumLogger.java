package com.sybevik.jianshu.core.report;

import com.sybevik.jianshu.core.logging.LogSender;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports a failure under its key to the server's app logs, as LogReporter's entries are sent.
 */
public class ChecksumLogger {

    public static void report(String key, String message) {
        Map<String, String> log = new HashMap<>();
        log.put("logs[][module]", key);
        log.put("logs[][msg]", message == null ? "" : message);
        LogSender.logError(log);
    }
}
