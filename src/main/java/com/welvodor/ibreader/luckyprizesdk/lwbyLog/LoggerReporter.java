/*
 * Singleton that builds a new LogRequest for each upload and returns its success flag.
 * LoggerReader uses that flag to decide whether to delete the log file.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyLog;

import com.welvodor.ibreader.luckyprizesdk.lwbyRequest.LogRequest;

public class LoggerReporter {
    private static volatile LoggerReporter sReporter;

    private LoggerReporter() {
    }

    public static LoggerReporter getInstance() {
        if (sReporter == null) {
            synchronized (LoggerReporter.class) {
                if (sReporter == null) {
                    sReporter = new LoggerReporter();
                }
            }
        }
        return sReporter;
    }

    public boolean logReport(String fileContent) {
        return new LogRequest().executeLogReport(fileContent);
    }

}
