package com.obrovan.jshulib.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jianshu.foundation.util.FileUtil;
import jianshu.foundation.util.Md5Util;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches files over HTTP. Images fetched for the article pages are kept in the "downloads" folder of the cache
 * dir, named by the md5 of their URL, until {@link #clearDownloads()}.
 */
public class DownloadUtil {

    private static final OkHttpClient client = new OkHttpClient();
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private static File downloadsDir() {
        return new File(FileUtil.getCacheDir2(), "downloads");
    }

    private static File cacheFile(String url) {
        return new File(downloadsDir(), Md5Util.md5(url));
    }

    /** Fetches the URL into the file, blocking; true when the whole body was written. */
    public static boolean download(String url, File file) {
        if (TextUtils.isEmpty(url) || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        File part = new File(file.getPath() + ".part");
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return false;
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return part.renameTo(file);
        } catch (Exception e) {
            part.delete();
            return false;
        }
    }

    public static boolean downloadToFile(String url, File file) {
        return download(url, file);
    }

    public static boolean downloadDirect(String url, File file) {
        return download(url, file);
    }

    public static boolean downloadFromRoute(String url, File file) {
        return download(url, file);
    }

    /** Fetches an image into the download cache in the background. */
    public static void download(Context context, final String url) {
        if (TextUtils.isEmpty(url) || cacheFile(url).exists()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(url, cacheFile(url));
            }
        });
    }

    /**
     * Fetches an image into the download cache in the background; when it is there the handler gets a what-0
     * message whose data holds "url" and "cachePath".
     */
    public static void downloadImage(Context context, final String url, final Handler handler) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File file = cacheFile(url);
                if ((file.exists() || download(url, file)) && handler != null) {
                    Message message = handler.obtainMessage(0);
                    Bundle data = new Bundle();
                    data.putString("url", url);
                    data.putString("cachePath", file.getAbsolutePath());
                    message.setData(data);
                    handler.sendMessage(message);
                }
            }
        });
    }

    /** The cached image's path, or null when the URL is not downloaded yet. */
    public static String getCachedImagePath(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File file = cacheFile(url);
        return file.exists() ? file.getAbsolutePath() : null;
    }

    /** Like {@link #getCachedImagePath}, but "" when the URL is not downloaded. */
    public static String getDownloadedFilePath(Context context, String url) {
        String path = getCachedImagePath(context, url);
        return path == null ? "" : path;
    }

    public static void clearDownloads() {
        FileUtil.deleteDir(downloadsDir().getPath());
    }
}
