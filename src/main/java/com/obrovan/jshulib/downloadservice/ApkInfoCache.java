/*
 * Keeps a process-wide static map from a URL key to the download record of its APK. Downloads add,
 * replace or remove entries, and lookups can refill the map from the APK directory on disk.
 * Records read from disk are keyed by file name without extension. They match a URL lookup only
 * when the file is named after toCacheKey of that URL.
 */
package com.obrovan.jshulib.downloadservice;

import android.os.Environment;
import android.text.TextUtils;

import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.common.util.PackageUtils;
import com.sybevik.jianshu.core.http.models.ad.ADApkInfo;
import com.sybevik.jianshu.core.http.models.ad.DownloadState;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.AuthSignUtils;
import jianshu.foundation.util.StorageUtil;

public class ApkInfoCache {
    /**
     * A concurrent map lets findByPackageName iterate while entries are written, without
     * ConcurrentModificationException.
     */
    private static ConcurrentHashMap<String, ADApkInfo> apkInfos = new ConcurrentHashMap<>();

    public static void putApkInfo(String url, ADApkInfo apkInfo) {
        String cacheKey = toCacheKey(url);
        apkInfos.put(cacheKey, apkInfo);
    }

    public static ADApkInfo getApkInfo(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // The disk scan runs only when the whole map is empty. Once any entry exists, such as a
        // DOWNLOADING one added at start, files on disk are not read in by this call.
        if (apkInfos.isEmpty()) {
            loadCachedApks();
        }
        String cacheKey = toCacheKey(url);
        return apkInfos.get(cacheKey);
    }

    public static String toCacheKey(String originUrl) {
        int index = originUrl.indexOf("?");
        String url = (index != -1) ? originUrl.substring(0, index) : originUrl;
        return AuthSignUtils.md5(url);
    }

    public static void removeApkInfo(String url) {
        apkInfos.remove(toCacheKey(url));
    }

    private static ADApkInfo buildApkInfo(File file) {
        ADApkInfo adApkInfo = null;
        // An exception thrown after the constructor is reported but still returns the partly
        // filled record. Null only comes back if construction itself fails.
        try {
            adApkInfo = new ADApkInfo();
            adApkInfo.setFilePath(file.getAbsolutePath());
            adApkInfo.setPackageName(PackageUtils.getApkPackageName(adApkInfo.getFilePath()));
            adApkInfo.setDownloadState(DownloadState.SUCCESS);
        } catch (Exception e) {
            BusinessBus.post(null, "mainApps/postException2Bugly", e);
        }
        return adApkInfo;
    }

    private static void loadCachedApks() {
        String dir = getApkDir();
        File storeDir = new File(dir);
        if (!storeDir.exists()) {
            return;
        }
        File[] files = storeDir.listFiles();
        for (File file : files) {
            // Subdirectories are skipped; only plain files become records.
            if (file.isFile()) {
                ADApkInfo adApkInfo = buildApkInfo(file);
                if (adApkInfo == null) {
                    continue;
                }

                String cacheKey = getFileKey(file);
                apkInfos.put(cacheKey, adApkInfo);
            }
        }
    }

    /**
     * "abc.apk" gives "abc", "a.b.apk" gives "a.b", and "abc" stays "abc".
     */
    private static String getFileKey(File file) {
        String name = file.getName();
        int dotPos = name.lastIndexOf(".");
        if (dotPos == -1) {
            return name;
        } else {
            return name.substring(0, dotPos);
        }
    }

    /**
     * Linear scan that returns the first match in map iteration order. It does not trigger the
     * disk scan.
     */
    public static ADApkInfo findByPackageName(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        for (Map.Entry<String, ADApkInfo> entry : apkInfos.entrySet()) {
            ADApkInfo adApkInfo = entry.getValue();
            if (packageName.equals(adApkInfo.getPackageName())) {
                return adApkInfo;
            }
        }
        return null;
    }

    /**
     * Computed on the first getCacheRoot call and reused for the rest of the process.
     */
    private static String cacheDir;

    /**
     * 如果有 内存卡，则返回 内存卡的 缓存目录，
     * 否则 返回 内置存储的缓存目录
     */
    public static String getCacheRoot() {
        if (TextUtils.isEmpty(cacheDir)) {
            // External cache is chosen when storage is mounted or the primary storage is not
            // removable. Internal cache is used if getExternalCacheDir returns null.
            if (StorageUtil.isExternalStorageMounted() || !Environment.isExternalStorageRemovable()) {
                File file = AppContext.getContext().getExternalCacheDir();

                if (file != null) {
                    cacheDir = file.getPath();
                } else {
                    cacheDir = AppContext.getContext().getCacheDir().getPath();
                }
            } else {
                cacheDir = AppContext.getContext().getCacheDir().getPath();
            }
        }

        return cacheDir;
    }

    public static String getApkDir() {
        // Ends with a separator, so callers append a file name directly.
        return getCacheRoot() + File.separator + "adApk" + File.separator;
    }
}
