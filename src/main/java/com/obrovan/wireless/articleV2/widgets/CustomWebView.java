/*
 * A WebView that acts as a nested-scrolling child and changes how article pages load links and
 * images. Its ImageCacheClient intercepts requests to image-host URLs and answers from a cached
 * file. Otherwise it answers with a bundled placeholder and starts a download when online.
 * ImageCacheHandler passes download-finished messages to the client held by its weak reference.
 * The client then calls the page's replaceImageSrc script through jsBridge, or stores the pair in
 * pendingImageSrcs until onPageFinished sends it. Links are never followed inside the view: they
 * go to the URL router or to a browser. destroy and the destroyed flag stop loads and handler work
 * after teardown.
 */
package com.obrovan.wireless.articleV2.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

import com.sybevik.jianshu.common.glide.NetworkConnectChangedManager;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.view.safewebview.AbsSafeWebView;
import com.sybevik.jianshu.common.view.safewebview.HarukiWebViewClient;
import com.sybevik.jianshu.core.http.models.article.X5JsImageArgs;
import com.sybevik.jianshu.core.jsbridge.AbsJsBridge;
import com.sybevik.jianshu.core.logging.LogReporter;
import com.obrovan.jshulib.urlroute.UrlRouter;
import com.obrovan.jshulib.utils.DownloadUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.ImageUrlUtil;
import jianshu.foundation.util.LogUtil;

import org.jetbrains.annotations.NotNull;

public class CustomWebView extends AbsSafeWebView implements NestedScrollingChild {
    private static final String TAG = CustomWebView.class.getSimpleName();

    private Context context;

    private NestedScrollingChildHelper childHelper;
    /**
     * Set once destroy has run. loadDataWithBaseURL and ImageCacheHandler read it and ignore work
     * on a torn-down view.
     */
    private boolean destroyed = false;

    /**
     * Must be set through setJsBridge before image replacements are sent. onImageDownloaded and
     * onPageFinished use it without a null check.
     */
    private AbsJsBridge jsBridge;


    public CustomWebView(Context context) {
        this(context, null);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new Rect();
        this.context = context;
    }

    @Override
    public void destroy() {
        // Queued download messages are removed first, so none is handled after teardown. The
        // destroyed flag covers any message that still gets through.
        if (imageHandler != null) {
            imageHandler.removeMessages(0);
        }
        super.destroy();
        destroyed = true;
    }

    /**
     * All nested-scrolling methods delegate to childHelper. childHelper exists only after
     * initExtraWebViewParams has run, so these calls depend on that order.
     */
    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed,
                                        int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed,
            dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public void initExtraWebViewParams(@NotNull WebSettings settings) {
        LogUtil.logWarnFor(this, "UA = " + settings.getUserAgentString());
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(false);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(false);
        settings.setSupportZoom(false);
        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);

        childHelper = new NestedScrollingChildHelper(this);
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        int maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // The client is created once and reused if this method runs again.
        if (client == null) {
            client = new ImageCacheClient();
        }
        setWebClient(client);
    }


    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }



    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
                                    String historyUrl) {
        // The destroyed check is synchronized on this view. A load after destroy is logged and
        // dropped instead of reaching the released WebView.
        synchronized (this) {
            if (!destroyed) {
                super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            } else {
                LogUtil.logFor(CustomWebView.class, "The webview is destroyed. Ignoring action.");
            }
        }
    }

    /**
     * Assigned lazily in initExtraWebViewParams.
     */
    private ImageCacheClient client;


    public void setUploadImageUrls(List<String> imageUrls) {

    }

    private PageListener pageListener;

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }


    public void setJsBridge(AbsJsBridge jsBridge) {
        this.jsBridge = jsBridge;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    public void setOnPageFinishedListener(PageListener listener) {
        this.pageListener = listener;
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }

    /**
     * Receives results from DownloadUtil.downloadImage. It keeps the client only through a weak
     * reference.
     */
    private ImageCacheHandler imageHandler = new ImageCacheHandler(new WeakReference<>(client));

    private Map<String, String> pendingImageSrcs = new HashMap<>();

    /**
     * Cleared in onPageStarted and set in onPageFinished. It decides whether a finished download
     * is sent to the page at once or queued.
     */
    private boolean pageFinished = false;

    private class ImageCacheClient extends HarukiWebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for every URL keeps the WebView from navigating on its own. URLs the
            // router does not handle are opened in a browser through the bus.
            boolean should = UrlRouter.route(url, context);
            if (LogUtil.isEnabled()) {
                LogUtil.logFor(TAG, "shouldOverrideUrlLoading : url = " + url + " should? " + should);
            }
            if (!should) {
                BusinessBus.post(context, "mainApps/startBrowser", url);
            }
            return true;
        }

        public void onImageDownloaded(String url, String cachePath) {
            String imgUrl = "file://" + cachePath;
            if (pageFinished) {
                jsBridge.callJavascript("replaceImageSrc", new
                    X5JsImageArgs(url, imgUrl), null);
            } else {
                pendingImageSrcs.put(url, imgUrl);
            }
        }

        /**
         * There are three outcomes. A cached file is streamed directly (type 1). When offline, the
         * bundled asset image_loading.png is returned (type 0). When online, a download starts and
         * the placeholder is returned meanwhile. The result is null only if the stream cannot be
         * opened.
         */
        private WebResourceResponse loadCachedImage(String url) {
            String path = DownloadUtil.getCachedImagePath(getContext(), url);
            if (path != null) {
                return openImageStream(path, 1);
            } else { // not cached yet
                boolean netConnected = NetworkConnectChangedManager.getInstance().isConnected();
                if (!netConnected) {
                    return openImageStream("image_loading.png", 0);
                } else {
                    DownloadUtil.downloadImage(getContext(), url, imageHandler);
                }
            }
            return openImageStream("image_loading.png", 0);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (TextUtils.isEmpty(url) || url.startsWith("file://") || url.startsWith("data:image")) {
                return super.shouldInterceptRequest(view, url);
            } else if (isImageUrl(url)) {
                Uri uri = Uri.parse(url);
                String path = uri.getPath();
                // An image-host URL with an empty path is left to default loading.
                if (TextUtils.isEmpty(path)) {
                    return super.shouldInterceptRequest(view, url);
                }
                WebResourceResponse response = loadCachedImage(url);
                // openImageStream returns null when the file or asset cannot be opened, and the
                // request then falls back to normal loading.
                if (response == null) {
                    return super.shouldInterceptRequest(view, url);
                } else {
                    return response;
                }

            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new load clears the flag, so downloads that finish before this page completes
            // are queued.
            pageFinished = false;
            if (pageListener != null)
                pageListener.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // pageFinished is reset when a page starts, so downloads are pushed to the page at
            // once only after this load has finished.
            pageFinished = true;

            // Queued replacements are sent in one pass and then cleared, so each is delivered once
            // per finished load.
            Set<Map.Entry<String, String>> set = pendingImageSrcs.entrySet();
            for (Map.Entry<String, String> entry : set) {
                jsBridge.callJavascript("replaceImageSrc", new X5JsImageArgs(entry.getKey(), entry
                    .getValue()), null);
            }

            pendingImageSrcs.clear();

            if (pageListener != null) pageListener.onPageFinished(view, url);
        }

        private boolean isImageUrl(String url) {
            return ImageUrlUtil.isJianshuImageHost(url);
        }

        /**
         * Type 0 reads from the app's assets and type 1 from the file system. Any other type, or
         * an IOException, gives null. Every response is labelled image/jpeg, whatever the real
         * format is.
         */
        private WebResourceResponse openImageStream(String path, int type) {
            InputStream is = null;
            WebResourceResponse response = null;
            if (type == 0) {
                LogUtil.logDebugFor(this, " assets path : " + path);
                try {
                    is = getResources().getAssets().open(path);
                    response = new WebResourceResponse("image/jpeg", "UTF-8", is);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (type == 1) {
                try {
                    is = new FileInputStream(path);
                    response = new WebResourceResponse("image/jpeg", "UTF-8", is);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return response;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // The certificate error is reported only on Lollipop and later, but the load is
            // cancelled on every version.
            if (DeviceUiUtils.isAtLeastLollipop()) {
                LogReporter.logSslError(error.getUrl(), error.toString());
            }
            // reject pages whose certificate fails validation
            handler.cancel();
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                        WebResourceResponse errorResponse) {
            if (DeviceUiUtils.isAtLeastLollipop()) {
                // The failed URL is recorded as "status,reason"; for example, 404 with "Not Found"
                // becomes "404,Not Found".
                cacheImageUrl(request.getUrl().toString(), errorResponse.getStatusCode() + "," + errorResponse
                    .getReasonPhrase());
            }
            super.onReceivedHttpError(view, request, errorResponse);
        }

        private List<String> cachedUrls;

        /**
         * Each distinct URL is reported once for the life of this client. The list is created on
         * the first report and searched linearly after that.
         */
        private void cacheImageUrl(String url, String message) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if (cachedUrls == null) {
                cachedUrls = new ArrayList<>();
                cachedUrls.add(url);
                LogReporter.logHttpError(url, message);
            } else {
                if (!cachedUrls.contains(url)) {
                    cachedUrls.add(url);
                    LogReporter.logHttpError(url, message);
                }
            }
        }
    }

    public interface PageListener {
        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);
    }

    /**
     * A non-static inner class, so it can read the view's destroyed flag.
     */
    private class ImageCacheHandler extends Handler {

        private WeakReference<ImageCacheClient> clientRef;

        private ImageCacheHandler(WeakReference<ImageCacheClient> clientRef) {
            this.clientRef = clientRef;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Messages that arrive after destroy are ignored.
            if (destroyed) return;

            switch (msg.what) {
                // What value 0 means a finished download. Its Bundle carries "url" and
                // "cachePath", which are passed to onImageDownloaded.
                case 0:
                    if (clientRef == null) return;
                    ImageCacheClient client = clientRef.get();
                    if (client == null) return;
                    Bundle bundle = msg.getData();
                    String url = bundle.getString("url");
                    String cachePath = bundle.getString("cachePath");
                    client.onImageDownloaded(url, cachePath);

                    if (LogUtil.isEnabled()) {
                        LogUtil.logFor(CustomWebView.class, "handler url " + url + " cache path " + cachePath);
                    }

                    break;
            }
        }
    }
}
