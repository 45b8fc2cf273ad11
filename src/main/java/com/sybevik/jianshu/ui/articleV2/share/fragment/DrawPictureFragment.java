/*
 * Serves image requests from an embedded WebView outside the page, for share fragments built on
 * this base. A URL that begins with the fixed base address is rewritten by toRelativeUrl into an
 * https URL. getCachedImageResponse then looks that URL up in the local file cache, and
 * downloadImageResponse fetches it through one OkHttp client created on first use. Both loaders
 * wrap the byte stream as a JPEG WebResourceResponse or return null, so the caller can fall back
 * to the next source.
 */
package com.sybevik.jianshu.ui.articleV2.share.fragment;

import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.sybevik.jianshu.cache.CacheFileUtils;
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import jianshu.foundation.util.UrlUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class DrawPictureFragment extends BaseJianShuFragment {
    public final String baseUrl = "https://www.notes.example";
    /**
     * Base URL for loading HTML, so relative resources resolve to addresses that start with
     * baseUrl and can be intercepted.
     */
    final String assetBaseUrl = baseUrl + "///android_asset/";

    public DrawPictureFragment() {
    }

    // Maps a URL under the base URL to an absolute https URL, or null if the result isn't a valid URL.
    String toRelativeUrl(String originUrl) {
        if (!originUrl.startsWith(baseUrl)) {
            return null;
        }
        String relativeUrl = originUrl.replace(baseUrl, "https:");
        return UrlUtils.isUrl(relativeUrl) ? relativeUrl : null;
    }

    /**
     * Returns null when the cache has no path for the URL or the file can't be opened. The MIME
     * type is always image/jpeg, and the open stream passes to the WebView.
     */
    WebResourceResponse getCachedImageResponse(String relativeUrl) {
        WebResourceResponse response = null;
        String path = CacheFileUtils.getCachedFilePath(getContext(), relativeUrl);
        if (!TextUtils.isEmpty(path)) {
            try {
                InputStream fileInput = new FileInputStream(path);
                response = new WebResourceResponse("image/jpeg", "UTF-8", fileInput);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    private OkHttpClient httpClient;

    /**
     * Synchronized because WebView calls shouldInterceptRequest off the main thread, and this
     * makes sure one client is built.
     */
    private synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder().build();
        }
        return httpClient;
    }

    /**
     * Blocking call, so it must run off the main thread. A non-2xx reply is closed to free its
     * connection and yields null. On success the body stream is handed to the WebView unclosed.
     * Any exception, network failures included, also yields null.
     */
    WebResourceResponse downloadImageResponse(String relativeUrl) {
        WebResourceResponse response = null;
        try {
            Request request = new Request.Builder().url(relativeUrl).build();
            Response okResponse = getHttpClient().newCall(request).execute();
            if (okResponse.isSuccessful()) {
                InputStream fileInput = new BufferedInputStream(okResponse.body().byteStream());
                response = new WebResourceResponse("image/jpeg", "UTF-8", fileInput);
            } else {
                okResponse.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Reports a screenshot result; filePath is null whenever success is false.
     */
    public interface ImageGeneratedListener {
        void onImageGenerated(boolean success, String filePath);
    }
}
