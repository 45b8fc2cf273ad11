/*
 * Uploads finished log files on one background thread. scanLog queues a scan, which deletes files
 * lacking the writer's name prefix, older than a week or empty. It then reads each remaining file
 * and sends its text through LoggerReporter with up to three tries. A file is removed only after a
 * successful send.
 */
package com.welvodor.overseas.ad.log.logreport;

import android.text.TextUtils;

import com.welvodor.overseas.ad.Trace;
import com.welvodor.overseas.ad.util.Tools;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 日志读取类 */
public class LoggerReader {

  /**
   * Created lazily; volatile lets the double-checked lock in getInstance publish a fully built
   * instance.
   */
  private volatile static LoggerReader sReader;

  public static LoggerReader getInstance() {
    if (sReader == null) {
      synchronized (LoggerReader.class) {
        if (sReader == null) {
          sReader = new LoggerReader();
        }
      }
    }
    return sReader;
  }

  private static final int FAIL_RETRY_COUNT = 3;
  private static final int RETRY_TIMEOUT = 500;
  private static final String LOG_SUFFIX = "\n";

  private final static String CHARSET_ISO_8859_1 = "ISO-8859-1";
  private final static String CHARSET_UTF_8 = "utf-8";

  private LoggerReader() {}

  /** 读取文件对应的内容，一行一行读取内容，添加换行符 */
  private String readFileContent(File file) {
    StringBuilder stringBuilder = new StringBuilder();
    RandomAccessFile rafRead = null;
    try {
      // 文件的读取。mode 参数指定用以打开文件的访问模式。
      // 允许的值及其含义为："r" 以只读方式打开。调用结果对象的任何 write 方法都将导致抛出 IOException。
      rafRead = new RandomAccessFile(file, "rw");
      String temp;
      while ((temp = rafRead.readLine()) != null) {
        // Lines are joined with "\n" and there is no trailing newline. Any IOException yields
        // "".
        if (stringBuilder.length() == 0) {
          // RandomAccessFile.readLine turns each byte into one char, so encoding back as
          // ISO-8859-1 recovers the raw bytes and decoding them as UTF-8 rebuilds multibyte
          // characters split across chars.
          stringBuilder.append(new String(temp.getBytes(CHARSET_ISO_8859_1), CHARSET_UTF_8));
        } else {
          stringBuilder.append(LOG_SUFFIX);
          stringBuilder.append(new String(temp.getBytes(CHARSET_ISO_8859_1), CHARSET_UTF_8));
        }
      }
    } catch (IOException e) {
      return "";
    } finally {
      if (rafRead != null) {
        try {
          rafRead.close();
        } catch (IOException ignored) {
        }
      }
    }
    return stringBuilder.toString();
  }

  /** 进行单个日志文件上报 */
  private boolean reportSingleContent(File file) {
    if (file != null && file.exists()) {

      String content = readFileContent(file);

      // An empty or unreadable file counts as a failed upload and makes no network call.
      if (content == null || TextUtils.isEmpty(content)) {
        return false;
      }

      boolean result;
      int count = 0;

      do {
        try {
          if (count > 0) {
            // Waits grow with the square of the failures: 500 ms after the first, 2000 ms after
            // the second; the third failure ends the loop without waiting.
            Thread.sleep(count * count * RETRY_TIMEOUT);
          }
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        result = LoggerReporter.getInstance().logReport(content);
        if (!result) {
          count++;
        }
      } while (!result && count < FAIL_RETRY_COUNT);

      return result;
    }
    return false;
  }

  /**
   * A single thread, so scans queued by scanLog run one after another and never overlap.
   */
  private static final ExecutorService READER_EXECUTOR_SERVICE =
      Executors.newSingleThreadExecutor();

  /** 日志上报过期时间为一周 */
  public static final long FILE_EXPIRE_DELAY = 7 * 24 * 60 * 60 * 1000;

  private Runnable scanLogFileRunnable =
      new Runnable() {
        @Override
        public void run() {
          scanLogDirectory();
        }
      };

  private void scanLogDirectory() {
    try {
      File logDir = new File(LoggerWriter.LOG_DIRECTORY_PATH);
      // A missing directory is created and the scan ends, since a new directory holds nothing to
      // upload.
      if (!logDir.isDirectory()) {
        logDir.mkdirs();
        return;
      }
      File[] logFiles = logDir.listFiles();
      if (logFiles == null || logFiles.length == 0) {
        return;
      }

      Tools.sortFileByCreateTime(logFiles);

      boolean uploadResult;
      for (File file : logFiles) {
        // 只上报自己生成的日志文件
        if (!file.getName().startsWith(LoggerWriter.LOG_FILE_FLAG)) {
          file.delete();
          continue;
        }
        // 一周之前的数据不进行上报
        if (System.currentTimeMillis() - file.lastModified() > FILE_EXPIRE_DELAY) {
          file.getName();
          file.delete();
          continue;
        }

        // 空文件直接删除，不进行上报
        if (file.length() == 0) {
          file.delete();
          continue;
        }
        // Only a successful report deletes the file; on failure it stays and its content is
        // traced, so a later scan retries it.
        uploadResult = reportSingleContent(file);
        if (uploadResult) {
          file.delete();
        } else {
          Trace.d("111", "上报失败：" + readFileContent(file));
        }
      }

    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /** 执行日志扫描任务 */
  public void scanLog() {
    READER_EXECUTOR_SERVICE.execute(scanLogFileRunnable);
  }
}
