/*
 * Downloads files by URL into a disk LRU cache and reports the local path of a cached copy. Each
 * entry is keyed by the decimal hashCode of its URL. The cache opens lazily on first use in a
 * folder under the app's root path, holds one value per entry and is capped at 10 MB.
 * enqueueDownload skips URLs that are already cached and hands the rest to a five-thread pool.
 * Each CacheFillTask opens an editor, streams the HTTP body into it through downloadTo, and then
 * commits or aborts. Afterwards it compares the file's SHA-1 with the expected value and removes
 * the entry on a mismatch.
 */
package com.obrovan.jshulib.manager;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jianshu.foundation.util.FileUtil;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.ScreenUtils;
import jianshu.foundation.util.Sha1Util;

import com.jakewharton.disklrucache.DiskLruCache;
import com.sybevik.jianshu.core.logging.LogReporter;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 文件下载管理器
 */
public class AdFileCache {
    /**
     * Stays null while opening fails, so every later getCache call tries to open it again.
     */
    private DiskLruCache cache;
    private OkHttpClient httpClient;
    private String cacheDirName;
    /**
     * At most five downloads run at once; further tasks wait in the pool's queue.
     */
    private Executor executor = Executors.newFixedThreadPool(5);

    public AdFileCache(String cacheDirName) {
        this.cacheDirName = cacheDirName;
    }

    /**
     * Opens the cache on first use without locking; the app version code is passed as the cache
     * version, so a new version code makes the library discard the old entries.
     */
    private DiskLruCache getCache() {
        if (cache == null) {
            try {
                // The size cap is 1024 * 1024 * 10 = 10,485,760 bytes, and each entry holds
                // exactly one value (index 0).
                cache = DiskLruCache.open(
                        new File(FileUtil.getRootPath(), cacheDirName),
                        ScreenUtils.getAppVersionCode(),
                        1, 1024 * 1024 * 10);

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return cache;
    }

    private String getEntryPath(String entryKey) throws Exception {
        DiskLruCache _cache = getCache();
        // Builds the path of value 0, which the library stores as "<dir>/<key>.0"; for example,
        // key "-1234" gives ".../-1234.0". An empty string is returned when the cache cannot open.
        return _cache != null ? _cache.getDirectory() + File.separator + entryKey + ".0" : "";
    }

    public String getCachedPath(String key) {
        DiskLruCache.Snapshot entry = null;
        try {
            // Distinct keys with equal hash codes map to the same entry.
            String entryKey = String.valueOf(key.hashCode());
            DiskLruCache _cache = getCache();
            // get() returns a snapshot only for a published entry, so a download still being
            // written counts as not cached.
            entry = _cache != null ? _cache.get(entryKey) : null;
            if (entry == null) {
                return null;
            }
            // The snapshot is used only to prove the entry exists; the path is rebuilt from the
            // directory and key.
            return getEntryPath(entryKey);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the snapshot releases the file stream that get() opened on the value.
            if (entry != null) {
                entry.close();
            }
        }
        return null;
    }

    public static AdFileCache create() {
        return new AdFileCache("appAdCache");
    }


    /**
     * Does nothing for an empty URL; the cached check and the enqueue are separate steps, and a
     * duplicate task is stopped later because edit() returns null while the first task's editor is
     * open.
     */
    public void enqueueDownload(String url, String sha1) {
        boolean alreadyCached = false;
        if (!TextUtils.isEmpty(url)) {
            String localPath = getCachedPath(url);
            if (!TextUtils.isEmpty(localPath)) {
                alreadyCached = true;
            }
        }
        if (!TextUtils.isEmpty(url) && !alreadyCached) {
            executor.execute(new CacheFillTask(url, sha1));
        }
    }

    /**
     * Takes the original key (the URL) and deletes only when a published entry exists for its
     * hash.
     */
    public void remove(String cacheKey) {
        String path = getCachedPath(cacheKey);
        if (!TextUtils.isEmpty(path)) {
            deleteEntry(String.valueOf(cacheKey.hashCode()));
        }
    }

    /**
     * Expects the already-hashed entry key, not the URL.
     */
    public void deleteEntry(String entryKey) {
        DiskLruCache _cache = null;
        try {
            _cache = getCache();
            if (_cache != null) {
                _cache.remove(entryKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the response is 2xx and the whole body has been copied into
     * target.output; any other status is logged with the target type, and exceptions are caught,
     * so the result is false.
     */
    private boolean downloadTo(DownloadTarget target) {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        boolean result = false;
        try {
            Request request = new Request.Builder()
                    .url(target.url)
                    .build();
            Response response = getHttpClient().newCall(request).execute();
            if (response.isSuccessful()) {
                inputStream = new BufferedInputStream(response.body().byteStream());
                // Wraps the editor's stream with a 10 KB buffer; closing this wrapper in finally
                // flushes it and closes the editor stream.
                outputStream = new BufferedOutputStream(target.output, 10240);
                byte[] buffer = new byte[1024];
                int read = 0;
                // Copies in 1 KB chunks until read() returns -1 at the end of the body.
                while ((read = inputStream.read(buffer, 0, 1024)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
                result = true;
            } else {
                LogReporter.logDiskCacheImageRequestFailure(request, response, target.type);
                inputStream = null;
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the buffered wrapper also closes target.output; the raw stream is closed
            // directly only when no wrapper was made, so the editor stream is always closed.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (target.output != null) {
                try {
                    target.output.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Closing the input stream also closes the response body stream it wraps.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }


    private static class DownloadTarget {
        private String url;
        private OutputStream output;
        /**
         * Defaults to 1 and is used only in the failure log.
         */
        private int type = 1;

        private DownloadTarget(String url, OutputStream output) {
            this(1, url, output);
        }

        private DownloadTarget(int type, String url, OutputStream output) {
            this.type = type;
            this.url = url;
            this.output = output;
        }
    }

    private class CacheFillTask implements Runnable {
        /**
         * Holds the URL; it is hashed to reach the entry and is also used as the download address.
         */
        private String key;
        private String sha1;

        /**
         * Skipped when no expected SHA-1 was given; otherwise the file at the cached path is
         * hashed and the entry is removed when the hashes differ.
         */
        private void checkFile(DiskLruCache cache) {
            try {
                if (TextUtils.isEmpty(sha1)) {
                    return;
                }
                String localPath = getCachedPath(key);
                String fileSha1 = Sha1Util.getFileSha1(localPath);
                if (!sha1.equals(fileSha1)) {
                    LogUtil.logInfo("FileDownloadManager", "delete file " + localPath + " sha1:" + sha1 + " fileSha1:" + fileSha1);
                    // Uses the same hashed key as the entry written in run().
                    cache.remove(String.valueOf(key.hashCode()));
                } else {
                    LogUtil.logInfo("FileDownloadManager", "checkFile success");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            DiskLruCache _cache = getCache();
            if (_cache == null) {
                return;
            }
            DiskLruCache.Editor editor = null;
            try {
                String entryKey = String.valueOf(key.hashCode());
                // edit() returns null while another editor for the same key is open, so a
                // concurrent task for the same URL stops here.
                editor = _cache.edit(entryKey);
                if (editor == null) {
                    return;
                }
                DownloadTarget target = new DownloadTarget(key, editor.newOutputStream(0));
                boolean downloadSuccess = downloadTo(target);
                if (downloadSuccess) {
                    // commit() publishes the file so get() can find it, and flush() writes the
                    // journal to disk.
                    editor.commit();
                    _cache.flush();
                } else {
                    // abort() discards the partly written file, so a failed download leaves no
                    // entry.
                    editor.abort();
                    _cache.flush();
                }
                checkFile(_cache);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private CacheFillTask(String key, String sha1) {
            this.key = key;
            this.sha1 = sha1;
        }
    }

    /**
     * Synchronized so all pool threads share one client; it uses a 15 s connect timeout, a 10 s
     * write timeout and a 30 s read timeout.
     */
    private synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return httpClient;
    }
}
