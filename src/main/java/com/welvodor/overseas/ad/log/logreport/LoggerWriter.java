/*
 * Buffers log lines in a bounded in-memory queue and moves them to disk on one writer thread.
 * contentWrite queues each line and posts writeLog once more than 50 lines wait or ten minutes
 * have passed since the last flush. writeLog drains the queue into the open temp file.
 * checkFileReportIfNeed then rotates it: a non-empty temp file is closed, renamed into the log
 * directory, a LoggerReader scan is queued to upload it, and a fresh temp file is opened. After
 * construction, the temp file handle and name are used only inside tasks on the writer thread.
 */
package com.welvodor.overseas.ad.log.logreport;

import android.os.Environment;

import com.welvodor.overseas.ad.util.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/** 日志写入类 */
public class LoggerWriter {
  private volatile static LoggerWriter sWriter;

  public static LoggerWriter getInstance() {
    if (sWriter == null) {
      synchronized (LoggerWriter.class) {
        if (sWriter == null) {
          sWriter = new LoggerWriter();
        }
      }
    }
    return sWriter;
  }

  // 用于存放日志的队列
  private static final LinkedBlockingQueue<String> LOG_QUEUE = new LinkedBlockingQueue<>(10000);

  /** 获取根目录 */
  private static String getLogRootPath() {
    String logRootPath;
    // 判断sd卡是否存在
    boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    // External storage is used only when mounted and writable; otherwise logs go under the app's
    // own folder in the data directory.
    if (sdCardExist && Environment.getExternalStorageDirectory().canWrite()) {
      logRootPath = Environment.getExternalStorageDirectory().getPath();
    } else {
      logRootPath = Environment.getDataDirectory() + "/data/" + Tools.getPackageName();
    }
    return logRootPath;
  }

  public static final String LOG_FILE_FLAG = "lwby_202_";
  /**
   * Finished files wait here for LoggerReader; the path is fixed at class load, so a later storage
   * change does not move it.
   */
  public static final String LOG_DIRECTORY_PATH = getLogRootPath() + "/" + LOG_FILE_FLAG + "log/";
  private static final File LOG_DIR = new File(LOG_DIRECTORY_PATH);

  // 临时日志文件目录
  public static final String LOG_TEMP_DIRECTORY_PATH =
      getLogRootPath() + "/" + LOG_FILE_FLAG + "temp_log/";

  // 创建一个单线程的线程池
  private final static ExecutorService WRITER_EXECUTOR_SERVICE = Executors.newSingleThreadExecutor();

  // 默认的写入操作的log大小 50条
  private static int MAX_WRITE_SIZE = 50;

  /**
   * Time of the last flush request; starting at 0 means a contentWrite before firstLogCheck
   * flushes at once, since the gap exceeds ten minutes.
   */
  private long mLatestTime = 0;

  private String mTempFileName = getNewFileTempName();
  /**
   * Stays null until the first checkFileReportIfNeed, which uses that null to know it must recover
   * leftover temp files.
   */
  private RandomAccessFile mRandomFile = null;

  private LoggerWriter() {}

  public void firstLogCheck() {
    // Resets the flush timer and queues the startup check, which moves leftover temp files into
    // the log directory and opens a new one.
    mLatestTime = System.currentTimeMillis();
    try {
      WRITER_EXECUTOR_SERVICE.execute(
          new Runnable() {
            @Override
            public void run() {
              checkFileReportIfNeed();
            }
          });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /** 强制检查本地文件并上报 */
  public void forceCheckLog() {
    try {
      mLatestTime = System.currentTimeMillis();
      WRITER_EXECUTOR_SERVICE.execute(
          new Runnable() {
            @Override
            public void run() {
              writeLog();
            }
          });
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /** 立即上报日志内容<br/>
   * @param logContent 日志内容
   */
  public void reportLogImmediately(final String logContent) {
    Runnable runnable =
        new Runnable() {
          @Override
          public void run() {

            StringBuilder sb = new StringBuilder();
            List<String> chuckList = new ArrayList<>();

            try {
              // The new line is queued and then the whole queue is drained, so an immediate report
              // also carries lines waiting for the next flush.
              LOG_QUEUE.put(logContent);
              LOG_QUEUE.drainTo((chuckList));

              int length = chuckList.size();
              if (length == 0) {
                return;
              }

              for (int i = 0; i < length; i++) {
                sb.append(chuckList.get(i));
                sb.append("\n");
              }
              // 上报成功后无需写入日志
              if (sb.length() > 0) {
                // Only a false from the report writes the batch to the temp file, which
                // checkFileReportIfNeed then rotates into the log directory.
                if (!LoggerReporter.getInstance().logReport(sb.toString())) {
                  if (mRandomFile != null) {
                    mRandomFile.write(sb.toString().getBytes());
                  }
                  checkFileReportIfNeed();
                } else {
                  String recordLog = "日志_日志上报  立即上报 上报成功：" + sb.toString();
                }
              }
            } catch (InterruptedException | IOException e) {
              e.printStackTrace();
            } finally {
              if (sb.length() > 0) {
                sb.delete(0, sb.length() - 1);
              }
              chuckList.clear();
            }
          }
        };
    WRITER_EXECUTOR_SERVICE.execute(runnable);
  }

  /** 流程上报，需要写入数据量超过指定阈值或时间间隔超过一定时间时，需要写入数据 */
  private double getReportDelay() {
    // 10分钟
    return 10 * 60 * 1000;
  }

  /** 生成临时日志文件名 */
  private String getNewFileTempName() {
    // The LOG_FILE_FLAG prefix lets the reader and the rotation step accept the file; the
    // millisecond suffix separates names made in different milliseconds.
    return LOG_FILE_FLAG + System.currentTimeMillis();
  }

  /** 获取临时文件名字对应的文件，如果没有的话 创建一个 */
  private String createTempFile() {
    String fileName = getNewFileTempName();
    try {
      File logFile = new File(LOG_TEMP_DIRECTORY_PATH + fileName);
      if (!logFile.exists()) {
        logFile.createNewFile();
      }

      // 打开临时文件用于写入
      mRandomFile = new RandomAccessFile(logFile, "rw");
      // seek(long pos)方法是个定位方法，将文件记录指针的当前位置设定在pos位置处，也就是设定RandomAccessFile对象的偏移量。
      // 值得注意的是pos的意义并不是要将指针向前或者向后移动pos个位置，而是要将文件记录指针直接定位到pos位置处。
      mRandomFile.seek(0);

    } catch (IOException e) {
      e.printStackTrace();
    }

    return fileName;
  }

  private void renameTempFileToDirectory(String fileName) {
    try {
      // The handle is closed before the rename so the file is released; a new temp file is opened
      // at the end whether or not anything moved.
      mRandomFile.close();
      File tempFile = new File(LOG_TEMP_DIRECTORY_PATH + fileName);
      if (tempFile.exists()) {
        if (!tempFile.getName().startsWith(LOG_FILE_FLAG)) {
          tempFile.delete();
        } else if (tempFile.length() > 0) {
          // 本次记录文件写入大小大于0时进行更名
          tempFile.renameTo(new File(LOG_DIRECTORY_PATH + fileName));
          LoggerReader.getInstance().scanLog();
        }
      }
      // 创建一个新的临时文件并打开
      mTempFileName = createTempFile();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /** 首先检查是否需要日志上报，如果需要上报的话 直接放到子线程中进行上报，同时清空临时文件 */
  private void checkFileReportIfNeed() {
    // 如果当前文件为空，那么需要进行检查需要上报 还是创建新的文件
    if (mRandomFile == null) {
      // Reached only while no temp file is open; both directories are created so the renames and
      // createTempFile have a place to go.
      File mRootFile = new File(LOG_TEMP_DIRECTORY_PATH);
      if (!mRootFile.exists()) {
        mRootFile.mkdirs();
      }
      if (!LOG_DIR.exists()) {
        LOG_DIR.mkdirs();
      }

      File[] files = mRootFile.listFiles();

      if (files != null && files.length > 0) {
        long time = System.currentTimeMillis();
        // 遍历文件，如果为临时文件的话，直接改写名字，存到log目录
        for (int i = 0; i < files.length; i++) {
          File file = files[i];
          try {
            if (!file.getName().startsWith(LOG_FILE_FLAG)) {
              file.delete();
            } else {
              // One timestamp plus the loop index, e.g. time 1000 gives suffixes 1000, 1001, so
              // files renamed in one pass never share a name.
              String needFileName =
                  LOG_DIRECTORY_PATH + LOG_FILE_FLAG + (time + i); // 保证文件名不存在重复现象
              // 进行IO操作 重命名文件名字
              File needRenameFile = new File(needFileName);
              file.renameTo(needRenameFile);
              // 开启读日志检查线程 进行上报
              LoggerReader.getInstance().scanLog();
            }
          } catch (Throwable e) {
            e.printStackTrace();
          }
        }
      }

      // 根据时间戳创建文件
      mTempFileName = createTempFile();
    } else { // 当前已经打开过临时文件
      try {
        // Each later call rotates: the open temp file is closed, moved if non-empty, and replaced.
        renameTempFileToDirectory(mTempFileName);
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }

  /** 进行日志记录写入 日志写入到队列中，每当达到指定条数 或者每当距离上次上报十分钟 的时候，进行日志上报 */
  private void writeLog() {
    StringBuffer sb = new StringBuffer();
    List<String> chuckList = new ArrayList<>();
    try {
      // Opens the first temp file or rotates the current one, so the batch below lands in a fresh
      // file.
      checkFileReportIfNeed(); // 开启时间调用一次上报
      // 1.将队列中的所有数据转移到chuckList中
      LOG_QUEUE.drainTo(chuckList);
      // 2. 获取数据条数
      int length = chuckList.size();
      if (length == 0) {
        return;
      }

      for (int i = 0; i < length; i++) {
        sb.append(chuckList.get(i));
        sb.append("\n");
      }

      if (mRandomFile != null) {
        mRandomFile.write(sb.toString().getBytes());
        // Rotating right after the write moves this batch into the log directory and queues its
        // upload.
        checkFileReportIfNeed(); // 写入完后调用一次检查
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      checkFileReportIfNeed();
      e.printStackTrace();
    } finally {
      if (sb.length() > 0) {
        sb.delete(0, sb.length() - 1);
      }
      chuckList.clear();
    }
  }

  /** 写入日志记录 并根据条件进行检查 上报
   * @param logContent 日志记录
   */
  public void contentWrite(String logContent) {
    try {
      // Example: with 51 lines already queued, the 52nd triggers a flush; otherwise a flush waits
      // until more than 600,000 ms have passed since mLatestTime.
      if (System.currentTimeMillis() - mLatestTime > getReportDelay()
          || LOG_QUEUE.size() > MAX_WRITE_SIZE) {
        LOG_QUEUE.put(logContent);
        mLatestTime = System.currentTimeMillis();
        // The flush is always posted to the writer thread so the temp file is only touched there.
        WRITER_EXECUTOR_SERVICE.execute(
            new Runnable() {
              @Override
              public void run() {
                writeLog();
              }
            });
      } else { // 未达到写入条件时直接放入队列
        LOG_QUEUE.put(logContent);
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }
}
