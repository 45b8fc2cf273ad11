package com.sybevik.jianshu.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import jianshu.foundation.util.FileUtil;

/**
 * Folders for saved pictures and temporary files (under the app's storage, see {@link FileUtil}).
 */
public class StorageUtil extends jianshu.foundation.util.StorageUtil {

    /** The folder {@code name} under the app's storage, made if missing. */
    public static String getDirectoryPath(String name) {
        File dir = new File(FileUtil.getRootPath(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getDirectory(String name) {
        return getDirectoryPath(name);
    }

    public static File getCacheDir() {
        return FileUtil.getCacheDir2();
    }

    /** A "temp" folder in the cache, made if missing. */
    public static File getTempDir() {
        File dir = new File(FileUtil.getCacheDir2(), "temp");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Tells the media scanner of a new file so that galleries show it. */
    public static void notifyMediaScanner(String path, Context context) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }
}
