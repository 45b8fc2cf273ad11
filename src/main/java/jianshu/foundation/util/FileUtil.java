package jianshu.foundation.util;

import android.content.Context;

import java.io.File;

import jianshu.foundation.AppState;

/**
 * The app's own folders (on external storage when it is mounted, else in internal storage) and
 * small file checks.
 */
public class FileUtil {

    /**
     * The app's files folder.
     */
    public static String getRootPath() {
        Context context = AppState.getContext();
        File dir = StorageUtil.isExternalStorageMounted() ? context.getExternalFilesDir(null) : null;
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    public static String getRootDirPath() {
        return getRootPath();
    }

    public static File getCacheDir2() {
        Context context = AppState.getContext();
        File dir = StorageUtil.isExternalStorageMounted() ? context.getExternalCacheDir() : null;
        return dir != null ? dir : context.getCacheDir();
    }

    public static String getCacheDir() {
        return getCacheDir2().getAbsolutePath();
    }

    /**
     * The file in the folder, making the folder first when missing.
     */
    public static File getFileInDir(String dir, String fileName) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, fileName);
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    /**
     * Deletes the folder and everything in it.
     */
    public static void deleteDir(String path) {
        File dir = new File(path);
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child.getPath());
                } else {
                    child.delete();
                }
            }
        }
        dir.delete();
    }
}
