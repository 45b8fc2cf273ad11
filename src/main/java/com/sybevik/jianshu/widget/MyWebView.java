/*
 * Embedded web view that serves page images itself and swaps them in later through JavaScript. For
 * an image URL, shouldInterceptRequest returns a cached file if there is one. Otherwise it returns
 * a bundled placeholder, either in no-image mode on a mobile network or while ImageCache.download
 * fetches the image. The download result arrives as a what-0 message on MyHandler, which calls
 * onImageDownloaddingComplete. That method builds a setImageSrc script and runs it at once if the
 * page has finished, or queues it for loadJS to run from onPageFinished. Link navigation goes
 * through ApiUrlChecker or BrowserActivity. A JS bridge forwards image-preview and video-end calls
 * to the listener and chrome client.
 */
package com.sybevik.jianshu.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.api.ApiUrlChecker;
import com.sybevik.jianshu.inner_browser.BrowserActivity;
import com.sybevik.jianshu.util.ConnectionUtils;
import com.sybevik.jianshu.util.ImageCache;
import com.sybevik.jianshu.util.ListUtils;
import com.sybevik.jianshu.util.Logger;
import com.sybevik.jianshu.util.NetworkUtils;
import com.obrovan.safewebview.JSInterface;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyWebView extends EmbeddedWebView {
    private static final String LOG_TAG = MyWebView.class.getSimpleName();

    /**
     * Set by destroy so that MyHandler drops download results that arrive after the view is gone.
     */
    private boolean isDestroy = false;
    /**
     * Despite its name, this is true only when the view was created on Wi-Fi. It is read once, so
     * later network changes do not affect it.
     */
    private boolean shouldLoadImageWhenNotWIFI = false;
    /**
     * Decides whether a finished image download runs its script now or waits in repalceImgJSs
     * until onPageFinished.
     */
    private boolean isPageFinished = false;
    private MyWebViewClient mWebViewClient = new MyWebViewClient();
    /**
     * The handler receives download-complete messages from ImageCache.download; it reaches the
     * client only through a weak reference.
     */
    private Handler mHandler = new MyHandler(new WeakReference<>(mWebViewClient));
    private Context mContext;

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initWebView();
    }

    /**
     * Refreshed on every invalidate, so getNoteContentHeight returns the scroll range as of the
     * last invalidate.
     */
    private int mContentHeight;

    public interface OnImageListener {
        void previewImage(String url, ArrayList<String> srcs, ArrayList<String> rawSrcs);
    }

    private OnImageListener onImageListener;

    private OnPageFinishedListener onPageFinishedListener;

    private OnSizeChangedListener onSizeChangedListener;

    public void setOnImageListener(OnImageListener onImageListener) {
        this.onImageListener = onImageListener;
    }

    public void setOnPageFinishedListener(OnPageFinishedListener onPageFinishedListener) {
        this.onPageFinishedListener = onPageFinishedListener;
    }

    public void setOnSizeChangedListener(OnSizeChangedListener onSizeChangedListener) {
        this.onSizeChangedListener = onSizeChangedListener;
    }

    public interface OnPageFinishedListener {
        void onPageFinished(WebView webView, String url);

        void onPageStarted(WebView view, String url, Bitmap favicon);
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(int l, int t, int oldl, int oldt);
    }

    public MyWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        setWebContentDebuggable();
        //add user-agent
        final WebSettings webSettings = getSettings();
        // The application's suffix is appended to the default user agent rather than replacing it.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + JSMainApplication.userAgentSuffix);
        Logger.w(this, "UA = " + webSettings.getUserAgentString());
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setSupportZoom(false);
        setWebViewClient(mWebViewClient);

        // The same bridge class is registered under two JavaScript names, each with its own
        // instance, so both names expose previewImage and notifyVideoEnd.
        addJSInterface(new JSCallBack(), "imageListener", 99);
        addJSInterface(new JSCallBack(), "_VideoEnabledWebView", 99);

        shouldLoadImageWhenNotWIFI = ConnectionUtils.isWifi(getContext());
    }

    private void setWebContentDebuggable() {
        // setWebContentsDebuggingEnabled exists from API 19, hence the check; remote debugging is
        // turned on only when Logger is in debug mode.
        if (Build.VERSION.SDK_INT > 18) {
            setWebContentsDebuggingEnabled(Logger.isDebug());
        }
    }

    private MyWebChromeClient webChromeClient;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void setWebChromeClient(WebChromeClient client) {
        this.getSettings().setJavaScriptEnabled(true);
        // Only a MyWebChromeClient is remembered, since onBackPressed and notifyVideoEnd need its
        // extra methods; other clients are still installed.
        if (client instanceof MyWebChromeClient) {
            this.webChromeClient = (MyWebChromeClient) client;
        }
        super.setWebChromeClient(client);
    }

    @Override
    public void invalidate() {
        super.invalidate();
        mContentHeight = computeVerticalScrollRange();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (Logger.isDebug()) {
            Logger.d(this, " onLayout : " + l + "  " + t + " " + r + " " + b);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (Logger.isDebug()) {
            Logger.d(this, " onSizeChanged : " + w + " " + h + " " + oldw + " " + oldh);
        }
        if (onSizeChangedListener != null) {
            onSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    public int getNoteContentHeight() {
        return mContentHeight;
    }

    public boolean onBackPressed() {
        // Returns false when no MyWebChromeClient has been set, which leaves back handling to the
        // caller.
        return webChromeClient != null ? webChromeClient.onBackPressed() : false;
    }

    @Override
    public void destroy() {
        if (mHandler != null) {
            // Pending download messages are removed first; any posted later are dropped by the
            // isDestroy check in MyHandler.
            mHandler.removeMessages(0);
        }
        super.destroy();
        isDestroy = true;
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldHandleUrlLoading(WebView view, String url) {
            super.shouldHandleUrlLoading(view, url);
            if (Logger.isDebug()) {
                Logger.i(this, "shouldOverrideUrlLoading : url = " + url);
            }
            boolean match = ApiUrlChecker.check(url, mContext);
            if (!match) {
                BrowserActivity.start(mContext, url);
            }
            return true;
        }

        /**
         * imgResourceFrom 0 reads imgPath from assets and 1 reads it from the file system. Both
         * are served as image/jpeg. An open failure or any other code falls back to the superclass
         * for the original url.
         */
        private WebResourceResponse getImgWebResourceResponse(String imgPath, int imgResourceFrom, WebView view, String url) {
            WebResourceResponse webResourceResponse = null;
            switch (imgResourceFrom) {
                case 0://from asset
                    Logger.d(this, " assets path : " + imgPath);
                    try {
                        InputStream is = MyWebView.this.getResources().getAssets().open(imgPath);
                        webResourceResponse = new WebResourceResponse("image/jpeg", "UTF-8", is);
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1://from file
                    try {
                        InputStream is = new FileInputStream(imgPath);
                        webResourceResponse = new WebResourceResponse("image/jpeg", "UTF-8", is);
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            if (webResourceResponse == null) {
                //读取失败时交给父类处理
                webResourceResponse = super.shouldInterceptRequest(view, url);
            }
            return webResourceResponse;
        }

        /**
         * Returns null when the asset cannot be opened, and the caller then falls back to the
         * network request.
         */
        private WebResourceResponse getAssetsJSResourceResponse(String jsPath) {
            Logger.d(this, " assets path : " + jsPath);
            WebResourceResponse webResourceResponse = null;
            try {
                InputStream is = MyWebView.this.getResources().getAssets().open(jsPath);
                webResourceResponse = new WebResourceResponse("application/javascript", "UTF-8", is);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            Logger.i(this, "webResourceResponse = " + webResourceResponse);
            return webResourceResponse;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (Logger.isDebug()) {
                Logger.i(LOG_TAG, "shouldInterceptRequest url = " + url);
            }
            if (url == null || url.startsWith("file://") || url.startsWith("data:image")) {
                return super.shouldInterceptRequest(view, url);
            }
            WebResourceResponse webResourceResponse = null;
            //加载assets/js文件
            if (pageJsUrl.equals(url)) {
                Logger.w(this, "load assets js : " + url);
                webResourceResponse = getAssetsJSResourceResponse(pageJsAssetUrl);
                if (webResourceResponse == null)
                    webResourceResponse = super.shouldInterceptRequest(view, url);
                return webResourceResponse;
            }
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            if (path == null) {
                return super.shouldInterceptRequest(view, url);
            }
            String testUrl = path.toLowerCase();
            // Only paths with the listed extensions take the image branch.
            if (testUrl.endsWith(".jpg") || testUrl.endsWith(".jpeg") || testUrl.endsWith(".png") || testUrl.endsWith(".gif") ||
                    testUrl.endsWith(".bmp")) {
                // Looks up a locally cached copy of this exact image URL.
                String imgPath = ImageCache.getCachedPath(getContext(), url);
                // hit img cache
                if (imgPath != null) {
                    if (Logger.isDebug()) {
                        Logger.i(LOG_TAG, "img cached path = " + imgPath);
                    }
                    webResourceResponse = getImgWebResourceResponse(imgPath, 1, view, url);
                }
                // no-image mode on mobile network
                else if (NetworkUtils.isMobileNetwork() && !shouldLoadImageWhenNotWIFI) {
                    if (Logger.isDebug()) {
                        Logger.i(this, "--- no img mode ---");
                    }
                    webResourceResponse = getImgWebResourceResponse("image_loading.png", 0, view, url);
                }
                // start download and show the loading image meanwhile
                else {
                    // The placeholder is returned at once, and the real image is swapped in
                    // through MyHandler when the download finishes.
                    ImageCache.download(MyWebView.this.getContext(), url, mHandler);
                    webResourceResponse = getImgWebResourceResponse("image_loading.png", 0, view, url);
                }
            } else {
                //加载其它资源
                if (Logger.isDebug()) {
                    Logger.w(this, "load not img resource : " + url);
                }
                webResourceResponse = super.shouldInterceptRequest(view, url);
            }
            return webResourceResponse;

        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            if (Logger.isDebug()) {
                Logger.i(LOG_TAG, "onPageFinished-- contentHeight = " + getContentHeight() + " url = " + url);
            }
            // Queued image-swap scripts are run before isPageFinished is set, so scripts for later
            // downloads go straight to loadUrl.
            loadJS();
            isPageFinished = true;
            if (onPageFinishedListener != null) {
                onPageFinishedListener.onPageFinished(webView, url);
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A new page load sends later download results back into the queue until that page
            // finishes.
            isPageFinished = false;
            if (Logger.isDebug()) {
                Logger.i(MyWebView.this, "onPageStarted-- contentHeight = " + getContentHeight() + " url = " + url);
            }
            if (onPageFinishedListener != null) {
                onPageFinishedListener.onPageStarted(view, url, favicon);
            }
        }

        public void onImageDownloaddingComplete(String url, String cachePath) {
            cachePath = "file://" + cachePath;
            // JSONObject.quote turns both strings into valid JavaScript string literals, escaping
            // quotes and backslashes.
            String jsMethod = "javascript:setImageSrc(" + JSONObject.quote(url) + ", " + JSONObject.quote(cachePath) + ")";
            // WebView percent-decodes javascript: URLs, so each literal % is escaped first; for
            // example, %20 in an image URL becomes %2520 and reaches the script as %20.
            jsMethod = jsMethod.replace("%", "%25");

            if (Logger.isDebug()) {
                Logger.i(LOG_TAG, "isPagefinished " + isPageFinished + ", jsMethod " + jsMethod);
            }

            if (isPageFinished) {
                loadUrl(jsMethod);
            } else {
                loadImageJavaMethode(jsMethod);
            }

        }
    }

    private static final String pageJsAssetUrl = "read_page/mobile-app-page-v1.js";
    private static final String pageJsUrl = "http://static0.notes.example/mobile-app-page-v1.js";

    /**
     * Runs each queued setImageSrc script in the order the downloads completed.
     */
    private void loadJS() {
        if (repalceImgJSs != null) {
            for (String js : repalceImgJSs) {
                loadUrl(js);
                if (Logger.isDebug()) {
                    Logger.i(LOG_TAG, "repalceImgJSs: " + js);
                }
            }
        }
    }

    private List<String> repalceImgJSs;

    /**
     * Creates the queue on first use and adds a script to be run by loadJS when the page finishes.
     */
    private void loadImageJavaMethode(String javascriptString) {
        if (repalceImgJSs == null) {
            repalceImgJSs = new ArrayList<String>();
        }
        repalceImgJSs.add(javascriptString);
    }

    private class MyHandler extends Handler {

        private WeakReference<MyWebViewClient> mRef = null;

        public MyHandler(WeakReference<MyWebViewClient> ref) {
            mRef = ref;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after destroy are ignored so no script is run on a destroyed
            // view.
            if (MyWebView.this.isDestroy) {
                return;
            }
            switch (msg.what) {
            // A what-0 message is expected to carry the image URL under "url" and the local file
            // under "cachePath".
            case 0:
                if (mRef != null) {
                    MyWebViewClient webViewClient = mRef.get();
                    if (webViewClient != null && MyWebView.this != null) {

                        Bundle data = msg.getData();
                        final String url = data.getString("url");
                        final String cachePath = data.getString("cachePath");
                        webViewClient.onImageDownloaddingComplete(url, cachePath);

                        if (Logger.isDebug()) {
                            Logger.i(MyWebView.class, "handler url " + url + " cache path "
                                    + cachePath);
                        }
                    }
                }
                break;

            default:
                break;
            }
        }

    }

    private class JSCallBack {

        @JSInterface
        public void previewImage(WebView webView, String url, JSONArray srcs, JSONArray rawSrcs) {
            Logger.w(MyWebView.this, "previewImage " + url);
            if (onImageListener != null) {
                // The JSON arrays from the page are turned into string lists before they reach the
                // listener; with no listener set, the call does nothing.
                onImageListener.previewImage(url, ListUtils.toStringList(srcs),
                        ListUtils.toStringList(rawSrcs));
            }
        }

        @JSInterface
        public void notifyVideoEnd(WebView webView) {
            // hiding the custom view has to run on the main thread
            Logger.i(this, "notifyVideoEnd");
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // webChromeClient is read when the runnable runs on the main thread, not when
                    // it is posted.
                    if (webChromeClient != null)
                        webChromeClient.onHideCustomView();
                }
            });

        }
    }

}
