/*
 * Builds the app's storage path strings once, when the class is first loaded. The picture and
 * alarm folders come from the app-specific external files directories, and the download, cache,
 * image and log folders are derived from them. Static finals are set from top to bottom, so every
 * derived path must be declared after the path it builds on.
 */
package com.sybevik.jianshu.common.util;

import android.os.Environment;

import com.sybevik.jianshu.common.AppContext;

import jianshu.foundation.util.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FilePaths {
    public final static String externalStoragePath = Environment.getExternalStorageDirectory().getPath();
    private final static String externalPicturePath = externalStoragePath + "/" + ScreenUtils.getAppDirName();
    /**
     * Resolved through `AppContext` at class load, so the context must already be available the
     * first time any field here is read.
     */
    public final static String picturesDir = AppContext.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    public final static String alarmsDir = AppContext.getContext().getExternalFilesDir(Environment.DIRECTORY_ALARMS).getAbsolutePath();
    /**
     * Ends with a slash so `logPath` can append the file name directly.
     */
    public final static String logDir = alarmsDir + "/log/";
    /**
     * The name is fixed once per process, so a whole run writes one log file. "HH" is the 24-hour
     * clock.
     */
    private final static String logPath = logDir + "log " + getLogTimestamp() + ".txt";
    private final static String downloadDir = picturesDir + "/download";
    private final static String httpCacheDir = picturesDir + "/httpCache";
    private final static String imagesDir = picturesDir + "/images";
    public final static String cameraDir = imagesDir + "/camera";
    public final static String tempDir = imagesDir + "/temp";
    /**
     * Paths under this directory and under `tempDir` are skipped by
     * `ImageFileUtils.saveImageToGallery`.
     */
    public final static String thumbnailsDir = imagesDir + "/.thumbnails";
    public final static String captureDir = imagesDir + "/capture";

    /**
     * Formats the current time as year-month-day-hour with dashes. Two calls within the same hour
     * give the same text.
     */
    public static String getLogTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd-HH", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
    }
}
