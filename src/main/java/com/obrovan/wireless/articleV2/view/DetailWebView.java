/*
 * A WebView for article detail pages that sends touch and over-scroll events to a helper bound to
 * an outer DetailScrollView and exposes its own vertical scrolling through WebScrollable. When
 * reprinting is forbidden, it strips the copy and cut items from text-selection menus. Requests
 * for URLs in the configured upload-image list are intercepted: with a connection, the image is
 * downloaded to a file, and the inner client swaps the file path into the page through the JS
 * bridge. Downloads that finish before the page has loaded are queued and flushed in
 * onPageFinished. Because of this, setJsBridge must be called before either of those points is
 * reached.
 */
package com.obrovan.wireless.articleV2.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.glide.NetworkConnectChangedManager;
import com.sybevik.jianshu.common.util.ActivityUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.view.safewebview.AbsSafeWebView;
import com.sybevik.jianshu.common.view.safewebview.HarukiWebViewClient;
import com.sybevik.jianshu.core.http.models.TraceEventMessage;
import com.sybevik.jianshu.core.http.models.article.X5JsImageArgs;
import com.obrovan.jshulib.utils.NoteTrackUtils;
import com.obrovan.wireless.articleV2.jsbrige.X5ArticleJsBridge;
import com.obrovan.wireless.articleV2.view.listener.OnLoadFinishedListener;
import com.obrovan.wireless.articleV2.view.listener.OnShowListener;
import com.obrovan.wireless.articleV2.view.touch.WebViewTouchHelper;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.ImageUrlUtil;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.TraceUtil;

import org.jetbrains.annotations.NotNull;

public class DetailWebView extends AbsSafeWebView implements WebScrollable {
    /**
     * Set only when the context is a BaseJianShuActivity, otherwise null. It is passed to the
     * toast, to the image download and to the finishing check.
     */
    private BaseJianShuActivity activity;
    private ContentDrawListener contentDrawListener;
    private OnShowListener scrollBarShowListener;
    private ScrollChangeListener scrollChangeListener;
    private OnLoadFinishedListener webViewLoadListener;
    private WebViewTouchHelper scrollTouchHandler;
    private WebViewDestroyListener destroyListener;
    private X5ArticleJsBridge jsBridge;
    /**
     * When true, removeCopyCutItems shows a notice and drops the copy and cut menu entries.
     */
    private boolean forbidReprint;

    private DetailWebClient webClient = new DetailWebClient();

    /**
     * Starts empty, so shouldLoadNormally returns true for every URL until
     * setShouldInterceptRequestImageUrls supplies a non-empty list.
     */
    private List<String> uploadImageUrls = new ArrayList<>();

    public DetailWebView(Context context) {
        this(context, null);
    }

    public DetailWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (context instanceof BaseJianShuActivity) {
            activity = (BaseJianShuActivity) context;
        }
    }

    /**
     * Notifies the listener before super.destroy(), so it still sees a live WebView.
     */
    @Override
    public void destroy() {
        if (destroyListener != null) {
            destroyListener.onWebViewDestroy();
        }
        super.destroy();
    }

    /**
     * Disables the WebView's own scroll bar and overscroll glow and turns off zoom and the wide
     * viewport.
     */
    @Override
    public void initExtraWebViewParams(@NotNull WebSettings webSettings) {
        this.setVerticalScrollBarEnabled(false);
        this.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(false);

        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setSupportZoom(false); // 是否支持手势进行缩放
        webSettings.setDomStorageEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setSavePassword(false);
        // Network images are blocked, so intercepted images appear only after replaceImageSrc
        // points them at the downloaded file.
        webSettings.setBlockNetworkImage(true);

        // webClient is still null if this runs before this class's field initializers, as it would
        // when called from the superclass constructor. The check creates the client in that case.
        if (webClient == null) {
            webClient = new DetailWebClient();
        }
        setWebClient(webClient);
    }


    /**
     * Fires the draw listener after every frame the WebView draws, not only the first.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (contentDrawListener != null) {
            contentDrawListener.onContentDraw();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChanged2(l, t, oldl, oldt);
        }
    }

    /**
     * When a touch helper is set, it decides first, and the WebView's own handling runs only if
     * the helper returns true. Any exception is swallowed, and the event is reported as not
     * handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (scrollTouchHandler != null) {
                boolean needSuperHandle = scrollTouchHandler.onTouchEvent(event);
                return needSuperHandle && super.onTouchEvent(event);
            } else {
                return super.onTouchEvent(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The scroll-bar listener is notified on every overScrollBy call. The vertical delta, position
     * and range are forwarded to the touch helper, which is present only after setScrollView.
     */
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        boolean result = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        if (scrollBarShowListener != null) {
            scrollBarShowListener.onShow();
        }
        if (scrollTouchHandler != null) {
            scrollTouchHandler.overScrollBy(deltaY, scrollY, scrollRangeY, isTouchEvent);
        }
        return result;
    }

    /**
     * Stores the flag read by removeCopyCutItems each time a selection action mode starts.
     */
    public void setFrobidReprintable(boolean forbidReprint) {
        this.forbidReprint = forbidReprint;
    }

    public void setJsBridge(X5ArticleJsBridge jsBridge) {
        this.jsBridge = jsBridge;
    }

    @Override
    public void setOnScrollBarShowListener(OnShowListener scrollBarShowListener) {
        this.scrollBarShowListener = scrollBarShowListener;
    }

    public void setOnScrollChangeListener(ScrollChangeListener scrollChangeListener) {
        this.scrollChangeListener = scrollChangeListener;
    }

    public void setOnWebContentDrawFinishedListener(ContentDrawListener listener) {
        this.contentDrawListener = listener;
    }

    public void setOnWebViewDestroyListener(WebViewDestroyListener listener) {
        this.destroyListener = listener;
    }

    /**
     * Replaces any earlier helper, which links this WebView with the given container for touch
     * handling.
     */
    @Override
    public void setScrollView(DetailScrollView scrollView) {
        scrollTouchHandler = new WebViewTouchHelper(scrollView, this);
    }

    /**
     * A null or empty list is ignored and the previous list is kept. Otherwise the URLs are stored
     * in the form returned by NoteTrackUtils.encodeUrls, which shouldLoadNormally matches against.
     */
    public void setShouldInterceptRequestImageUrls(List<String> uploadImageUrls) {
        if (uploadImageUrls == null || uploadImageUrls.isEmpty()) {
            return;
        }

        this.uploadImageUrls = NoteTrackUtils.encodeUrls(uploadImageUrls);
    }

    public void setWebViewLoadListener(OnLoadFinishedListener webViewLoadListener) {
        this.webViewLoadListener = webViewLoadListener;
    }

    /**
     * Both startActionMode overloads pass their result through removeCopyCutItems, so each
     * selection menu is filtered.
     */
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        return removeCopyCutItems(super.startActionMode(callback));
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        return removeCopyCutItems(super.startActionMode(callback, type));
    }

    /**
     * The log shows the negated velocity, but flingScroll receives velocityY unchanged.
     */
    @Override
    public void startFling(int velocityY) {
        DetailScrollView.log("DetailWebView...startFling:" + (-velocityY));
        flingScroll(0, velocityY);
    }

    @Override
    public void scrollByOffset(int offset) {
        scrollBy(0, offset);
    }

    /**
     * Makes the protected View range computation public for the scroll container.
     */
    @Override
    public int getScrollRange() {
        return super.computeVerticalScrollRange();
    }

    @Override
    public void scrollToY(int offsetY) {
        scrollTo(0, offsetY);
        // Replaces any running fling with a zero-velocity one so the view stays at offsetY.
        flingScroll(0, 0);
    }

    @Override
    public int getScrollOffset() {
        return getScrollY();
    }

    /**
     * Converts content height into on-screen pixels. For example, 2000 times a scale of 2.75 gives
     * 5500. The cast truncates any fraction.
     */
    @Override
    public int getScaledContentHeight() {
        return (int) (getContentHeight() * getScale());
    }


    /**
     * The notice is shown every time an action mode starts while reprinting is forbidden, even
     * when mode is null or its menu is empty.
     */
    private ActionMode removeCopyCutItems(ActionMode mode) {
        if (forbidReprint) {
            SafeToast.showShort(activity, "该文章禁止复制转载，如需转载，请通过简信或评论联系作者");
            if (mode != null && mode.getMenu() != null && mode.getMenu().size() != 0) {
                Menu menu = mode.getMenu();
                int size = menu.size();
                List<Integer> toRemove = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    MenuItem menuItem = menu.getItem(i);
                    String menuTitle = menuItem.getTitle().toString();
                    switch (menuTitle) {
                        case "复制":
                        case "剪切":
                            toRemove.add(menuItem.getItemId());
                            break;
                        default:
                            break;
                    }
                }
                // IDs are collected first and removed afterwards, because removing items inside
                // the index loop would shift later items and skip some.
                for (int i = 0; i < toRemove.size(); i++) {
                    menu.removeItem(toRemove.get(i));
                }
            }
        }
        return mode;
    }

    private boolean shouldLoadNormally(String url) {
        if (!TextUtils.isEmpty(url) && !uploadImageUrls.isEmpty()) {
            for (String uploadImageUrl : uploadImageUrls) {
                if (url.contains(uploadImageUrl)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Offline, it returns the bundled placeholder asset. Online, it starts an asynchronous
     * download and returns null, so the WebView handles the request itself. The downloaded file
     * later reaches webClient.onImageDownloaded.
     */
    private WebResourceResponse loadImage(final String url) {
        boolean isConnected = NetworkConnectChangedManager.getInstance().isConnected();
        if (!isConnected) {
            return loadAssetOrFile("image_loading.png", 0);
        }
        ImageLoader.downloadFile(activity, url, new Consumer<File>() {

            @Override
            public void accept(File file) {
                if (null != webClient && file != null) {
                    webClient.onImageDownloaded(url, file.getAbsolutePath());
                }
            }
        });
        return null;
    }

    // pathType 0 reads from assets, 1 from the file system
    private WebResourceResponse loadAssetOrFile(String path, int pathType) {
        WebResourceResponse response;
        switch (pathType) {
            case 0:
                LogUtil.logError("DetailWebView", " assets path : " + path);
                try {
                    InputStream inputStream = getResources().getAssets().open(path);
                    response = new WebResourceResponse("image/jpeg", "UTF-8", inputStream);
                    return response;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    InputStream inputStream = new FileInputStream(path);
                    response = new WebResourceResponse("image/jpeg", "UTF-8", inputStream);
                    return response;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        // Reached when opening fails or pathType is neither 0 nor 1. Both branches label the
        // stream image/jpeg, whatever the file holds.
        return null;
    }

    /**
     * Hands the URL to the app's URI router through BusinessBus, with a trace message giving the
     * article-page URL as the source.
     */
    private void openArticleUrl(Context context, String url) {
        TraceEventMessage message = new TraceEventMessage();
        message.setSource("文章页url");
        BusinessBus.post(context, "mainApps/startActionUriWithTraceMsg", url, message);
    }

    /**
     * Receives every onScrollChanged with the new and old scroll positions.
     */
    public interface ScrollChangeListener {
        void onScrollChanged2(int scrollX, int scrollY, int oldl, int oldt);
    }

    public interface WebViewDestroyListener {
        void onWebViewDestroy();
    }

    public interface ContentDrawListener {
        void onContentDraw();
    }

    /**
     * pendingImages and pageFinished together decide whether a downloaded image is injected at
     * once or queued.
     */
    private class DetailWebClient extends HarukiWebViewClient {

        // images downloaded before the page finished loading
        private Map<String, String> pendingImages = new HashMap<>();
        /**
         * Set true in onPageFinished and reset to false in onPageStarted, so a reload queues
         * downloads again.
         */
        private boolean pageFinished = false;

        @Override
        public void onPageFinished(WebView view, String url) {
            // Closes the trace section that onPageStarted opened before opening its own.
            TraceUtil.endSection();
            TraceUtil.beginSection("X5ArticleDetail webView onPageFinished");
            pageFinished = true;
            // Each queued image is swapped in now that the page's script can run. The map is then
            // cleared so a later finish does not inject it again.
            for (Map.Entry<String, String> entry : pendingImages.entrySet()) {
                jsBridge.callJavascript("replaceImageSrc",
                        new X5JsImageArgs(entry.getKey(), entry.getValue()), null);
            }
            pendingImages.clear();
            if (webViewLoadListener != null) {
                webViewLoadListener.onLoadFinished();
            }
            TraceUtil.endSection();
        }


        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            TraceUtil.beginSection("X5ArticleDetail webView onPageStarted");
            pageFinished = false;
            if (webViewLoadListener != null) {
                webViewLoadListener.onLoadStarted();
            }
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String s, String s1) {
            LogUtil.logError("X5WebViewClient", "shouldInterceptRequest onReceivedError.s = " + s + ", s1 = " + s1);
            super.onReceivedError(webView, errorCode, s, s1);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Any SSL error cancels the load instead of proceeding.
            sslErrorHandler.cancel();
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
            String url = webResourceRequest.getUrl().toString();
            if (LogUtil.isEnabled()) {
                LogUtil.logError("X5WebViewClient", "shouldInterceptRequest webResourceRequest.getUrl() = " + url);
            }
            if (!shouldLoadNormally(url)) {
                if (!ImageUrlUtil.isUploadImageUrl(url)) {
                    if (LogUtil.isEnabled()) {
                        LogUtil.logInfo("X5WebViewClient", "shouldInterceptRequest not upload_image_urls " + url);
                    }
                    return super.shouldInterceptRequest(webView, webResourceRequest);
                }

                if (TextUtils.isEmpty(Uri.parse(url).getPath())) {
                    return super.shouldInterceptRequest(webView, webResourceRequest);
                }

                return loadImage(url);
            } else {
                return super.shouldInterceptRequest(webView, webResourceRequest);
            }
        }

        /**
         * Every navigation is sent to the app router. Returning true stops the WebView from
         * loading the URL itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            LogUtil.logError("X5WebViewClient", "shouldOverrideUrlLoading url = " + url);
            openArticleUrl(webview.getContext(), url);
            return true;
        }

        private void onImageDownloaded(String url, String path) {
            // Drops the result once the activity is finishing, so nothing is injected into a page
            // that is going away.
            if (ActivityUtils.isFinishing(activity)) return;
            String localPath = "file://" + path;
            LogUtil.logError("X5WebViewClient", "shouldInterceptRequest onImageDownloadComplete isPageFinished = " + pageFinished);
            LogUtil.logError("X5WebViewClient", "shouldInterceptRequest onImageDownloadComplete url = " + url + ", path " + localPath);
            // Before the page finishes, the path is queued by URL. A second download of the same
            // URL overwrites the earlier path.
            if (pageFinished) {
                jsBridge.callJavascript("replaceImageSrc", new X5JsImageArgs(url, localPath), null);
            } else {
                pendingImages.put(url, localPath);
            }
        }

        /**
         * Request-based overload, used on Lollipop and later, with the same routing as the String
         * overload.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, WebResourceRequest webResourceRequest) {
            String url = webResourceRequest.getUrl().toString();
            openArticleUrl(webview.getContext(), url);
            return true;
        }

        /**
         * String-URL overload with the same three fall-backs to super as the request-based
         * version.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            if (LogUtil.isEnabled()) {
                LogUtil.logError("X5WebViewClient", "shouldInterceptRequest url = " + url);
            }
            if (!shouldLoadNormally(url)) {
                if (!ImageUrlUtil.isUploadImageUrl(url)) {
                    if (LogUtil.isEnabled()) {
                        LogUtil.logError("X5WebViewClient", "shouldInterceptRequest not upload_image_urls " + url);
                    }
                    return super.shouldInterceptRequest(webView, url);
                }

                if (TextUtils.isEmpty(Uri.parse(url).getPath())) {
                    return super.shouldInterceptRequest(webView, url);
                }

                return loadImage(url);
            } else {
                return super.shouldInterceptRequest(webView, url);
            }
        }
    }
}
