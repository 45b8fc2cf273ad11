/*
 * Process-wide singleton whose checkLog starts LoggerWriter's startup check, which runs on the
 * writer thread and recovers temp files left from an earlier run.
 */
package com.welvodor.overseas.ad.log.logreport;

/** 上报日志管理类 */
public class LoggerManager {
  private volatile static LoggerManager mLoggerManager;

  private LoggerManager() {}

  public static LoggerManager getInstance() {
    if (mLoggerManager == null) {
      synchronized (LoggerManager.class) {
        if (mLoggerManager == null) {
          mLoggerManager = new LoggerManager();
        }
      }
    }
    return mLoggerManager;
  }

  /** 检查并上报本地日志 */
  public void checkLog() {
    LoggerWriter.getInstance().firstLogCheck();
  }
}
