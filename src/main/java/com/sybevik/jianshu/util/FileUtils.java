package com.sybevik.jianshu.util;

import android.content.Context;

import java.io.File;

import jianshu.foundation.util.FileUtil;

/**
 * Files for pictures the screens save, shoot or crop (in the folders of {@link StorageUtil}).
 */
public class FileUtils extends jianshu.foundation.util.FileUtils {

    public static String getDirectory(String name) {
        return StorageUtil.getDirectoryPath(name);
    }

    public static String getDirPath(String name) {
        return StorageUtil.getDirectoryPath(name);
    }

    public static String getCachePath(Context context) {
        return FileUtil.getCacheDir();
    }

    public static File getTempDir() {
        return StorageUtil.getTempDir();
    }

    public static File createCameraFile(String name) {
        return new File(StorageUtil.getDirectoryPath("camera"), name);
    }

    public static File createCropFile(String name) {
        return new File(StorageUtil.getDirectoryPath("crop"), name);
    }

    public static void scanFile(String path, Context context) {
        StorageUtil.notifyMediaScanner(path, context);
    }
}
