/*
 * Appends log strings to a temporary file on one background thread and moves each finished file
 * into a log directory, telling LoggerReader to scan it. contentWrite puts a string on a bounded
 * queue and schedules writeLog on the single-thread executor. writeLog rotates the file, drains
 * the queue, writes, then rotates again, so written text is closed and moved out of the temp
 * directory right away. File state is touched only from runnables on that executor. firstLogCheck
 * lets callers run the one-time move of leftover temp files early.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyLog;

import android.os.Environment;

import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.utils.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class LoggerWriter {

    /**
     * Marks a file as a log: temp files without this prefix are deleted rather than moved, and
     * moved files are named with it plus a millisecond value.
     */
    public static final String LOG_FLAG = "lucky_prize_sdk_";

    private volatile static LoggerWriter sWriter;

    /**
     * Capacity 10000; once that many strings are waiting, put in contentWrite blocks the calling
     * thread until the writer drains one.
     */
    private static final LinkedBlockingQueue<String> LOG_QUEUE = new LinkedBlockingQueue<>(10000);

    /**
     * The root is resolved once, when the class loads, by getLogRootPath.
     */
    public static final String LOG_DIRECTORY_PATH = getLogRootPath() + "/lucky_prize_sdk_log/";
    private static final File   LOG_DIR                  = new File(LOG_DIRECTORY_PATH);

    public static final String LOG_TEMP_DIRECTORY_PATH = getLogRootPath() + "/lucky_prize_sdk_temp_log/";

    /**
     * One thread runs writes and rotations one at a time in submission order, so mRandomFile and
     * mTempFileName need no locks.
     */
    private static final ExecutorService WRITER_EXECUTOR_SERVICE = Executors.newSingleThreadExecutor();

    /**
     * With a value of 1, every contentWrite schedules a write, and each writeLog drains at most
     * one string.
     */
    private static int SINGLE_WRITE_SIZE = 1;

    private String           mTempFileName = null;
    private RandomAccessFile mRandomFile   = null;

    private LoggerWriter() {
    }

    /**
     * Opens a timestamp-named temp file for read-write at offset 0. The name is returned even if
     * opening fails, and in that case mRandomFile keeps whatever it held before.
     */
    private String createTempFile() {
        String fileName = getNewFileTempName();
        try {
            File file = new File(LOG_TEMP_DIRECTORY_PATH + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            mRandomFile = new RandomAccessFile(file, "rw");
            mRandomFile.seek(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileName;
    }

    // On first use, moves leftover temp files into the log directory; afterwards rotates the current temp file.
    private RandomAccessFile getFileWriter(boolean isException) {
        if (mRandomFile == null) {
            File fileTemp = new File(LOG_TEMP_DIRECTORY_PATH);
            if (!fileTemp.exists()) {
                fileTemp.mkdirs();
            }
            if (!LOG_DIR.exists()) {
                LOG_DIR.mkdirs();
            }
            // Leftover files are renamed to baseTime + i, so names in one pass differ by index; a
            // deleted non-log file still uses up its index.
            File[] files = fileTemp.listFiles();
            if (files != null && files.length > 0) {
                long baseTime = System.currentTimeMillis();
                for (int i = 0; i < files.length; i++) {
                    File item = files[i];
                    if (!item.getName().startsWith(LOG_FLAG)) {
                        item.delete();
                        continue;
                    }
                    item.renameTo(new File(LOG_DIRECTORY_PATH + LOG_FLAG + (baseTime + i)));
                    LoggerReader.getInstance().scanLog();
                }
            }
            mTempFileName = createTempFile();
        } else {
            try {
                renameTempFileToDirectory(mTempFileName);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return mRandomFile;
    }

    /**
     * Double-checked locking on the volatile field, so racing first callers still share one
     * instance.
     */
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

    /**
     * Uses external storage when it is mounted and writable; otherwise uses the app's data
     * directory under the package name from Tools.
     */
    private static String getLogRootPath() {
        String sdDir = null;
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (sdCardExist && Environment.getExternalStorageDirectory().canWrite()) {
            sdDir = Environment.getExternalStorageDirectory().getPath();
        } else {
            sdDir = Environment.getDataDirectory() + "/data/" + Tools.getPackageName();
        }
        return sdDir;
    }

    private String getNewFileTempName() {
        return LOG_FLAG + System.currentTimeMillis();
    }

    /**
     * Closes the open file before moving it. The target name comes from the current millisecond
     * and is bumped by one until free; if lucky_prize_sdk_1000 exists, it tries
     * lucky_prize_sdk_1001. A fresh temp file is then opened so writing can go on.
     */
    private void renameTempFileToDirectory(String fileName) {
        try {
            mRandomFile.close();

            File file = new File(LOG_TEMP_DIRECTORY_PATH + fileName);
            if (file.exists()) {
                if (!file.getName().startsWith(LOG_FLAG)) {
                    file.delete();
                } else {
                    long time = System.currentTimeMillis();
                    File target = new File(LOG_DIRECTORY_PATH + LOG_FLAG + time);
                    while (target.exists()) {
                        target = new File(LOG_DIRECTORY_PATH + LOG_FLAG + (++time));
                    }
                    file.renameTo(target);
                    LoggerReader.getInstance().scanLog();
                }
            }
            mTempFileName = createTempFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void writeLog() {
        StringBuffer sb      = new StringBuffer();
        List<String> logList = new ArrayList<>();
        try {
            getFileWriter(false);
            // drainTo does not block; it returns nothing when an earlier queued writeLog already
            // took the pending string.
            LOG_QUEUE.drainTo(logList, SINGLE_WRITE_SIZE);
            int size = logList.size();
            if (size == 0) {
                return;
            }
            for (int i = 0; i < size; i++) {
                sb.append(logList.get(i));
            }

            if (mRandomFile != null) {
                mRandomFile.write(sb.toString().getBytes());
                getFileWriter(false);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // After a write error the current file is still rotated, so the next write starts in a
            // fresh temp file.
            getFileWriter(true);
            e.printStackTrace();
        } finally {
            if (sb.length() > 0) {
                sb.delete(0, sb.length() - 1);
            }
            logList.clear();
        }
    }

    /**
     * Safe to call from any thread. Scheduling is skipped only when the queue is already empty
     * again after the put, which can happen because another scheduled writeLog drained it first.
     */
    public void contentWrite(String content) {
        try {
            LOG_QUEUE.put(content);
            if (LOG_QUEUE.size() < SINGLE_WRITE_SIZE) {
                return;
            }
            WRITER_EXECUTOR_SERVICE.execute(new Runnable() {
                @Override public void run() {
                    writeLog();
                }
            });
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queued on the writer thread. On the first call it moves leftover temp files and opens a new
     * one; on later calls it rotates the current file.
     */
    public void firstLogCheck() {
        try {
            WRITER_EXECUTOR_SERVICE.execute(new Runnable() {
                @Override public void run() {
                    getFileWriter(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
