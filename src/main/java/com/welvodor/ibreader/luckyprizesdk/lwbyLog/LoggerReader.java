/*
 * Uploads and cleans up the log files in LoggerWriter.LOG_DIRECTORY_PATH. scanLog queues a scan on
 * a single-thread executor, so two scans never overlap. A scan deletes files without the
 * "lucky_prize_sdk_" prefix, files unmodified for over seven days and empty files. It then sends
 * each remaining file's full text through LoggerReporter and deletes the file only when the upload
 * succeeds, so a failed file is tried again on a later scan.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyLog;

import android.text.TextUtils;

import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.utils.Tools;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoggerReader {
    private static volatile LoggerReader sReader;
    private Runnable scanLogFileRunnable = () -> scanLogDirectory();
    private static final ExecutorService READER_EXECUTOR_SERVICE = Executors.newSingleThreadExecutor();
    private static final String CHARSET_UTF_8 = "utf-8";
    private static final String CHARSET_ISO_8859_1 = "ISO-8859-1";
    private static final String LOG_SUFFIX = "\n";
    private static final String AD_API_TYPE = "2.0";
    private static final int RETRY_TIMEOUT = 500;
    private static final int FAIL_RETRY_COUNT = 3;
    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which is seven days measured from the file's last
     * modification.
     */
    public static final long FILE_EXPIRE_DELAY = 7L * 24L * 60L * 60L * 1000L;

    private LoggerReader() {

    }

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

    private String readFileContent(File file) {
        StringBuilder builder = new StringBuilder();
        // readLine maps each byte to one ISO-8859-1 char. Re-encoding as ISO-8859-1 restores the
        // raw bytes, which are then decoded as UTF-8. Lines are rejoined with "\n" and no trailing
        // newline. On an IOException "" is returned, so the file is kept.
        try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw")) {
            String line;
            while ((line = randomAccessFile.readLine()) != null) {
                if (builder.length() == 0) {
                    builder.append(new String(line.getBytes(CHARSET_ISO_8859_1), CHARSET_UTF_8));
                } else {
                    builder.append(LOG_SUFFIX);
                    builder.append(new String(line.getBytes(CHARSET_ISO_8859_1), CHARSET_UTF_8));
                }
            }

        } catch (IOException ignored) {
            return "";
        }
        return builder.toString();
    }

    /**
     * Returns true only when LoggerReporter accepts the content. Empty content, including the ""
     * that readFileContent returns on a read error, breaks out without any request and returns
     * false, so the caller keeps the file.
     */
    private boolean reportSingleContent(File localFile) {
        if (localFile == null || !localFile.exists()) {
            return false;
        }
        String fileContent = readFileContent(localFile);
        boolean success = false;
        int retryCount = 0;
        do {
            if (fileContent != null && !TextUtils.isEmpty(fileContent)) {
                if (retryCount > 0) {
                    try {
                        // The wait grows with the square of the failure count. The first attempt
                        // does not wait, the second waits 500 ms and the third waits 2000 ms.
                        long sleepTime = RETRY_TIMEOUT * retryCount * retryCount;
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                success = LoggerReporter.getInstance().logReport(fileContent);
                if (!success) {
                    retryCount++;
                }
                // continue inside do-while(true) goes back to the top for another attempt. After
                // the third failure, retryCount equals FAIL_RETRY_COUNT and the loop breaks with
                // success still false.
                if (!success && retryCount < FAIL_RETRY_COUNT) {
                    continue;
                }
                if (retryCount == FAIL_RETRY_COUNT) { // 重试3次都失败
                    String errorMessage = "\u8d85\u8fc7\u6700\u5927\u91cd\u8bd5\u6b21\u6570\uff0c\u4e0a\u62a5\u53cb\u76df\u5931\u8d25\uff0clocalFileName=" + localFile.getName();
                }
                break;
            }
            break;
        } while (true);
        return success;
    }

    private void scanLogDirectory() {
        // Catching Throwable keeps the executor thread alive, but an error on one file ends the
        // rest of that scan.
        try {
            File rootDir = new File(LoggerWriter.LOG_DIRECTORY_PATH);
            // A missing directory is created and the scan ends there, since there is nothing to
            // send yet.
            if (!rootDir.isDirectory()) {
                rootDir.mkdirs();
                return;
            }
            File[] files = rootDir.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            // Files are reported in whatever order Tools.sortFileByCreateTime leaves the array.
            Tools.sortFileByCreateTime(files);
            for (File file : files) {
                if (!file.getName().startsWith("lucky_prize_sdk_")) {
                    file.delete();
                    continue;
                }
                long fileExpireTime = System.currentTimeMillis() - file.lastModified();
                if (fileExpireTime > FILE_EXPIRE_DELAY) {
                    file.getName();
                    file.delete();
                    continue;
                }
                if (file.length() == 0) {
                    file.delete();
                    continue;
                }
                // A failed upload leaves the file in place for the next scan. It stays until it
                // passes the seven-day expiry and is deleted by the check above.
                boolean reportSuccess = reportSingleContent(file);
                if (reportSuccess) {
                    file.delete();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void scanLog() {
        READER_EXECUTOR_SERVICE.execute(scanLogFileRunnable);
    }
}
