/*
 * An article-detail WebView that routes every link tap to in-app navigation and serves some
 * requests locally: a bundled page script from assets, and listed upload images from a disk cache
 * or a placeholder. A listed image that is neither cached nor reachable offline is downloaded in
 * the background. The download reports back through a Handler message to the inner client, which
 * swaps the image in through the JS bridge if the page has finished, or queues it until
 * onPageFinished. It also implements DetailScrollable so an enclosing DetailScrollView can drive
 * scrolling and flinging. Over-scroll and touch events pass through an OverScrollHelper that
 * exists only after setScrollView is called.
 */
package com.sybevik.jianshu.ui.articleV2.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sybevik.jianshu.HarukiApplication;
import com.sybevik.jianshu.cache.CacheFileUtils;
import com.sybevik.jianshu.api.UrlRouter;
import com.sybevik.jianshu.common.view.safewebview.AbsSafeWebView;
import com.sybevik.jianshu.core.http.models.TraceEventMessage;
import com.sybevik.jianshu.core.http.models.article.X5JsImageArgs;
import com.sybevik.jianshu.manager.NetworkConnectChangedManager;
import com.sybevik.jianshu.ui.articleV2.util.ImageListUtils;
import com.sybevik.jianshu.ui.articleV2.jsbrige.X5ArticleJsBridge;
import com.sybevik.jianshu.ui.articleV2.view.helper.OverScrollHelper;
import com.sybevik.jianshu.ui.articleV2.view.listener.ScrollBarShowListener;
import com.sybevik.jianshu.ui.articleV2.view.listener.WebViewLoadListener;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jianshu.foundation.util.Logger;
import jianshu.foundation.util.UrlUtils;
import jianshu.foundation.util.TraceLog;

import org.jetbrains.annotations.NotNull;

public class DetailWebView extends AbsSafeWebView implements DetailScrollable {
    private X5ArticleJsBridge jsBridge;
    private DestroyListener destroyListener;
    private DrawFinishedListener drawFinishedListener;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fires after every draw pass, not only the first, so the listener must tolerate repeated
        // calls.
        if (drawFinishedListener != null) {
            drawFinishedListener.onDrawFinished();
        }
    }

    private Context context;
    public DetailWebView(Context context) {
        super(context);
        this.context = context;
    }

    public DetailWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public DetailWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public void initExtraWebViewParams(@NotNull WebSettings settings) {
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(WebView.OVER_SCROLL_NEVER);

        // Appends the app's custom UA suffix to the default agent string rather than replacing it.
        settings.setUserAgentString(settings.getUserAgentString() + HarukiApplication.getApplicationLike().getCustomUa());
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(false);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(false);
        settings.setSupportZoom(false);
        settings.setDomStorageEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);

        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        settings.setSavePassword(false);

        // With this on, the WebView does not fetch images from the network itself.
        settings.setBlockNetworkImage(true);
        // MIXED_CONTENT_ALWAYS_ALLOW only exists from API 21, so older versions keep their
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (webViewClient == null) {
            webViewClient = new DetailWebViewClient();
        }
        setWebClient(webViewClient);
    }

    public void setOnWebContentDrawFinishedListener(DrawFinishedListener listener) {
        this.drawFinishedListener = listener;
    }

    public void setOnWebViewDestroyListener(DestroyListener destroyListener) {
        this.destroyListener = destroyListener;
    }

    public void setJsBridge(X5ArticleJsBridge jsBridge) {
        this.jsBridge = jsBridge;
    }

    private DetailScrollView scrollView;
    private OverScrollHelper overScrollHelper;

    @Override
    public void setScrollView(DetailScrollView scrollView) {
        // Each call builds a fresh OverScrollHelper bound to the given scroll view. Until the
        // first call, touch and over-scroll handling fall back to plain WebView behaviour.
        this.scrollView = scrollView;
        overScrollHelper = new OverScrollHelper(scrollView, this);
    }

    private ScrollChangeListener scrollChangeListener;

    public void setOnScrollChangeListener(ScrollChangeListener scrollChangeListener) {
        this.scrollChangeListener = scrollChangeListener;
    }

    private DetailWebViewClient webViewClient = new DetailWebViewClient();
    /**
     * The Handler holds the client only weakly, so pending download messages do not keep the
     * client and its enclosing view reachable. Handler() binds to the looper of the thread that
     * constructs this view.
     */
    private Handler handler = new MessageHandler(new WeakReference<>(
            webViewClient));

    // 接收图片下载完成的消息，交给 webViewClient 替换图片
    private static class MessageHandler extends Handler {
        private WeakReference<DetailWebViewClient> clientRef = null;

        MessageHandler(WeakReference<DetailWebViewClient> clientWeakReference) {
            this.clientRef = clientWeakReference;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (clientRef != null) {
                        DetailWebViewClient client = clientRef.get();
                        if (client != null) {
                            Bundle data = msg.getData();
                            String url = data.getString("url");
                            String cachePath = data.getString("cachePath");
                            client.onImageDownloadComplete(url, cachePath);

                            Logger.d("X5WebViewClient", "original url " + url + " cache file url " + cachePath);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (overScrollHelper == null) {
            return super.onTouchEvent(event);
        } else {
            // If the helper returns false, the && short-circuits, so the WebView never sees the
            // event and it is reported as unconsumed.
            return overScrollHelper.handleTouchEvent(event) && super.onTouchEvent(event);
        }
    }

    @Override
    public void scrollByY(int distance) {
        scrollBy(0, distance);
    }

    @Override
    public void scrollToY(int targetScrollY) {
        scrollTo(0, targetScrollY);
        flingScroll(0, 0); //停止fling
    }

    @Override
    public void startFling(int velocityY) {
        DetailScrollView.log("DetailWebView...startFling:" + -velocityY);
        flingScroll(0, velocityY);
    }

    @Override
    public int getRealContentHeight() {
        // getContentHeight is in unscaled page units, so it is multiplied by the current scale to
        // get pixels: a content height of 1000 at scale 2.5 gives 2500.
        return (int) (getContentHeight() * getScale());
    }

    @Override
    public int getCurrentScrollY() {
        return getScrollY();
    }

    @Override
    public int getScrollRange() {
        return super.computeVerticalScrollRange();
    }

    private ScrollBarShowListener scrollBarShowListener;

    @Override
    public void setOnScrollBarShowListener(ScrollBarShowListener scrollBarShowListener) {
        this.scrollBarShowListener = scrollBarShowListener;
    }

    private WebViewLoadListener webViewLoadListener;

    public void setWebViewLoadListener(WebViewLoadListener listener) {
        this.webViewLoadListener = listener;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
            int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // The default over-scroll runs first. Both listeners are then notified on every call,
        // whether or not the scroll hit an edge, and the helper gets only the vertical values.
        boolean result = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                maxOverScrollY, isTouchEvent);
        if (scrollBarShowListener != null) {
            scrollBarShowListener.onScrollBarShow();
        }
        if (overScrollHelper != null) {
            overScrollHelper.onOverScrollBy(deltaY, scrollY, scrollRangeY, isTouchEvent);
        }
        return result;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChange(l, t, oldl, oldt);
        }
    }

    private class DetailWebViewClient extends WebViewClient {

        private Map<String, String> pendingImages = new HashMap<>();
        private boolean pageFinished = false;

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            TraceLog.print("X5ArticleDetail webView onPageStarted");
            // Reset on every new load so downloads finishing during this load are queued instead
            // of pushed to a page that is not ready.
            pageFinished = false;
            if (null != webViewLoadListener) {
                webViewLoadListener.onLoadStart();
            }
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            TraceLog.print();
            TraceLog.print("X5ArticleDetail webView onPageFinished");
            pageFinished = true;

            //处理未显示的图片，触发js进行替换显示
            for (Map.Entry<String, String> entry : pendingImages.entrySet()) {
                jsBridge.callJavascript("replaceImageSrc", new X5JsImageArgs(entry.getKey(), entry.getValue()), null);
            }
            pendingImages.clear();

            if (null != webViewLoadListener) {
                webViewLoadListener.onLoadFinish();
            }
            TraceLog.print();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Logger.d("X5WebViewClient", "shouldOverrideUrlLoading url = " + url);
            // Every navigation, including plain article links, goes to UrlRouter. Returning true
            // stops the WebView from loading the URL itself.
            openArticleLink(webView.getContext(), url);
            return true;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            openArticleLink(view.getContext(), url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Cancelling makes the WebView abandon the load that raised the SSL error.
            sslErrorHandler.cancel();
        }

        @Override
        public void onReceivedError(WebView webView, int i, String s, String s1) {
            Logger.d("X5WebViewClient", "shouldInterceptRequest onReceivedError.s = "+s+", s1 = "+s1 );
            super.onReceivedError(webView, i, s, s1);  
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
            String url = webResourceRequest.getUrl().toString();
            if (Logger.isDebug()) {
                Logger.d("X5WebViewClient", "shouldInterceptRequest webResourceRequest.getUrl() = " + url);
            }
            WebResourceResponse response = null;
            if (notInImageUrls(url) && !"http://static0.jianshu.io/mobile-app-page-v1.js".equals(url)) {
                response = super.shouldInterceptRequest(webView, webResourceRequest);
            } else if ("http://static0.jianshu.io/mobile-app-page-v1.js".equals(url)) {
                response = loadScriptFromAssets("read_page/mobile-app-page-v1.js");
                if (response == null) {
                    response = super.shouldInterceptRequest(webView, webResourceRequest);
                }
            } else {
                if (!UrlUtils.isUploadImageUrl(url)) {
                    if (Logger.isDebug()) {
                        Logger.log("X5WebViewClient", "shouldInterceptRequest not upload_image_urls " + url);
                    }
                    response = super.shouldInterceptRequest(webView, webResourceRequest);
                } else {
                    Uri imgUri = Uri.parse(url);
                    String imgcache = imgUri.getPath();
                    if (TextUtils.isEmpty(imgcache)) {
                        response = super.shouldInterceptRequest(webView, webResourceRequest);
                    } else {
                        response = loadCachedImage(url);
                    }
                }
            }
            return response;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            if (Logger.isDebug()) {
                Logger.d("X5WebViewClient", "shouldInterceptRequest url = " + url);
            }
            WebResourceResponse response = null;
            if (notInImageUrls(url) && !"http://static0.jianshu.io/mobile-app-page-v1.js".equals(url)) {
                response= super.shouldInterceptRequest(webView, url);
            } else if ("http://static0.jianshu.io/mobile-app-page-v1.js".equals(url)) {
                response= loadScriptFromAssets("read_page/mobile-app-page-v1.js");
                if (response == null) {
                    response= super.shouldInterceptRequest(webView, url);
                }
            } else {
                if (!UrlUtils.isUploadImageUrl(url)) {
                    if (Logger.isDebug()) {
                        Logger.d("X5WebViewClient", "shouldInterceptRequest not upload_image_urls " + url);
                    }
                    response= super.shouldInterceptRequest(webView, url);
                } else {
                    Uri imgUri = Uri.parse(url);
                    String imgcache = imgUri.getPath();
                    if (TextUtils.isEmpty(imgcache)) {
                        response= super.shouldInterceptRequest(webView, url);
                    } else {
                        response= loadCachedImage(url);
                    }
                }
            }
            return response;
        }

        private void onImageDownloadComplete(String url, String cachePath) {
            if (null == context || (context instanceof Activity && ((Activity) context).isFinishing())) {
                return;
            }
            String path = "file://" + cachePath;
            Logger.d("X5WebViewClient", "shouldInterceptRequest onImageDownloadComplete isPageFinished = " + pageFinished);
            Logger.d("X5WebViewClient", "shouldInterceptRequest onImageDownloadComplete url = " + url + ", path " + path);
            // After the page has finished, the image is replaced right away through JS. Before
            // that, the DOM may not be ready, so the image is queued for onPageFinished.
            if (pageFinished) {
                jsBridge.callJavascript("replaceImageSrc", new X5JsImageArgs(url, path), null);
            } else {
                pendingImages.put(url, path);
            }
        }
    }

    /**
     * Substring patterns for image URLs to intercept. It stays empty until a non-empty list is
     * set, and while empty, nothing is treated as a listed image.
     */
    private List<String> imageUrls = new ArrayList<>();

    public void setShouldInterceptRequestImageUrls(List<String> imageUrls) {
        // A null or empty argument is ignored and the previous list is kept. A non-empty list is
        // normalised by ImageListUtils before use.
        if (imageUrls != null && !imageUrls.isEmpty()) {
            this.imageUrls = ImageListUtils.processUrls(imageUrls);
        }
    }

    private boolean notInImageUrls(String url) {
        if (TextUtils.isEmpty(url) || imageUrls.isEmpty()) {
            return true;
        } else {
            for (String s : imageUrls) {
                if (url.contains(s)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Serves the cached file if one exists. If not and the network is up, it starts a download
     * that reports back through the handler and returns null, so the WebView makes its own request
     * for now. If offline, it serves the bundled loading placeholder.
     */
    private WebResourceResponse loadCachedImage(String url) {
        String path = CacheFileUtils.getCachedImagePath(getContext(), url);
        WebResourceResponse response = null;
        if (path != null) {
            response = openImageResponse(path, 1);
        } else {
            if (NetworkConnectChangedManager.getInstance().isNetworkAvailable()) {
                CacheFileUtils.downloadImage(getContext(), url, handler);
            } else {
                response = openImageResponse("image_loading.png", 0);
            }
        }

        return response;
    }

    private WebResourceResponse loadScriptFromAssets(String path) {
        WebResourceResponse response = null;
        try {
            // The opened stream is handed to the WebResourceResponse, which reads it. On
            // IOException the method returns null, and callers then fall back to default loading.
            InputStream is = getResources().getAssets().open(path);
            // "application/javascript" is set here, so the WebView treats the stream as a script.
            response = new WebResourceResponse("application/javascript", "UTF-8", is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * src selects the source: 0 opens path as an asset, 1 opens it as a filesystem path. Any other
     * value, or an open failure, returns null. The MIME type is always image/jpeg whatever the
     * file's real format.
     */
    private WebResourceResponse openImageResponse(String path, int src) {
        WebResourceResponse response = null;
        switch (src) {
            case 0:
                Logger.d("DetailWebView", " assets path : " + path);
                try {
                    InputStream is = getResources().getAssets().open(path);
                    response =  new WebResourceResponse("image/jpeg", "UTF-8", is);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    InputStream is = new FileInputStream(path);
                    response = new WebResourceResponse("image/jpeg", "UTF-8", is);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        return response;
    }

    private void openArticleLink(Context context, String link) {
        // Tags the navigation with its source label so UrlRouter's tracing can attribute the jump
        // to the article page.
        TraceEventMessage tem = new TraceEventMessage();
        tem.setSource("文章页url");
        UrlRouter.route(context, link, tem);
    }

    @Override
    public void destroy() {
        // The listener runs before super.destroy(), so it can still touch the WebView while it is
        // alive.
        if (this.destroyListener != null) {
            this.destroyListener.onDestroy();
        }
        super.destroy();
    }

    public interface ScrollChangeListener {
        void onScrollChange(int newX, int newY, int oldX, int oldY);
    }

    public interface DrawFinishedListener {
        void onDrawFinished();
    }

    public interface DestroyListener {
        void onDestroy();
    }
}
