/*
 * Serves as the base for managers of downloaded static configuration. It provides one download
 * executor that all subclasses share, plus helpers that take the file name from a path and read a
 * whole file as UTF-8 text. The pool runs one thread with a queue of four, and DiscardPolicy drops
 * any further task without an error. readJsonFile returns null for an empty name, a missing file,
 * or an IOException.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyConfig;

import android.text.TextUtils;

import com.welvodor.ibreader.luckyprizesdk.lwbyUtil.CustomThreadFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class BaseAppStaticConfigManager {

    protected static final int DEFAULT_ERROR_SERVER_VERSION = 0;
    protected static final int DEFAULT_LOCAL_VERSION = 0;

    protected static final String DEFAULT_ENCODING = "utf-8";

    // 公用线程池，下载线程数为1
    private static final ThreadPoolExecutor DOWNLOAD_THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(1, 1,
            60, TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(4),
            new CustomThreadFactory("download-static-config"),
            new ThreadPoolExecutor.DiscardPolicy());

    /**
     * The pool is static, so every subclass instance queues its work on the same single thread.
     */
    protected ThreadPoolExecutor getDownloadThreadPoolExecutor() {
        return DOWNLOAD_THREAD_POOL_EXECUTOR;
    }

    public String getFileName(String filePath) {
        String fileName = null;
        if (!TextUtils.isEmpty(filePath)) {
            // If there is no slash, lastIndexOf gives -1 and the whole path is returned.
            // "cfg/a.json" becomes "a.json", and a trailing slash gives "".
            int indexOf = filePath.lastIndexOf("/");
            fileName = filePath.substring(indexOf + 1);
        }
        return fileName;
    }

    public String readJsonFile(String filename) {
        String content = null;
        if (!TextUtils.isEmpty(filename)) {
            FileReader fileReader = null;
            InputStreamReader inputStreamReader = null;
            try {
                File file = new File(filename);
                if (file.exists()) {
                    fileReader = new FileReader(file);
                    inputStreamReader = new InputStreamReader(new FileInputStream(file), DEFAULT_ENCODING);

                    StringBuffer buf = new StringBuffer();
                    int ky = 0;
                    // The file is read one character at a time until read() returns -1 at the end
                    // of the stream.
                    while ((ky = inputStreamReader.read()) != -1)
                        buf.append((char) ky);
                    content = buf.toString();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Each reader is closed on its own, so a failed close is printed without stopping
                // the other from closing.
                if (fileReader != null) {
                    try {
                        fileReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inputStreamReader != null) {
                    try {
                        inputStreamReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return content;
    }
}
