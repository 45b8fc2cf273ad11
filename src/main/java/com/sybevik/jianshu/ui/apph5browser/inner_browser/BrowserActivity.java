/*
 * Shows a web page inside the app. The static start methods send app-H5 URLs to AppH5Activity and
 * put any other URL into an intent extra, which onCreate reads before it builds the toolbar and
 * the web view. The web view client offers each navigated link to LinkOpener first, then to
 * SchemeUtil, and lets the web view load it only when neither takes it. Page titles update the
 * toolbar text and pageTitle, while an injected script reports the meta description through a
 * JavaScript bridge into pageDesc. The more menu builds a WebPageWindow from these fields on first
 * use, and long-pressing an image offers to save it, with toasts and notifications reporting the
 * outcome.
 */
package com.sybevik.jianshu.ui.apph5browser.inner_browser;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.api.LinkOpener;
import com.sybevik.jianshu.base.BaseActivity3;
import com.sybevik.jianshu.common.util.AssetUtil;
import com.sybevik.jianshu.common.util.NotificationUtil;
import com.sybevik.jianshu.common.util.ToastUtil;
import com.sybevik.jianshu.common.view.safewebview.JSInterface;
import com.sybevik.jianshu.common.view.safewebview.SafeWebChromeClient;
import com.sybevik.jianshu.common.view.safewebview.SafeWebView;
import com.sybevik.jianshu.ui.apph5browser.AppH5Activity;
import com.sybevik.jianshu.ui.apph5browser.AppH5UrlChecker;
import com.sybevik.jianshu.ui.articledetail.widgets.BrowserPopupMenu;
import com.sybevik.jianshu.util.BrowserUtil;
import com.sybevik.jianshu.util.ImageCacheUtil;
import com.sybevik.jianshu.util.SchemeUtil;
import com.sybevik.jianshu.util.StorageUtil;
import com.obrovan.haruki.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jianshu.foundation.util.Logger;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BrowserActivity extends BaseActivity3 {

    private SafeWebView webView;

    private TextView titleView;

    private ImageView closeButton;

    /**
     * Latest title from onPageFinished or onReceivedTitle; it stays null until one of them runs.
     */
    private String pageTitle;

    /**
     * Description string reported by the page script through MetaInfoBridge; null until the bridge
     * is first called.
     */
    private String pageDesc;

    /**
     * URL from the key_data extra. Copy link, open in browser and the page window all use it, so
     * they act on the start address even after in-page navigation.
     */
    private String startUrl;

    private String readFromSource;

    private static final String TAG = BrowserActivity.class.getSimpleName();

    /**
     * Built lazily by getWebPageWindow and then reused; its title and URL are fixed when it is
     * created, and only its description is refreshed later.
     */
    private WebPageWindow webPageWindow;

    /**
     * Fades between 30% and full opacity; initView sets the duration and fill-after.
     */
    private AlphaAnimation showAnimation = new AlphaAnimation(0.3f, 1.0f);

    private AlphaAnimation hideAnimation = new AlphaAnimation(1.0f, 0.3f);

    /**
     * Opens url for a result under requestCode. App-H5 URLs go to AppH5Activity, and no read-from
     * source is passed on this path.
     */
    public static void start(Activity context, String url,int requestCode) {


        if (AppH5UrlChecker.isAppH5Url(url)) {
            AppH5Activity.startForResult(context, url,requestCode);
        } else {
            Intent intent = new Intent();
            intent.setClass(context, BrowserActivity.class);
            intent.putExtra("key_data", url);
            context.startActivityForResult(intent,requestCode);
        }

    }

    /**
     * Passes a null source, so no read_note_from extra is added.
     */
    public static void start(Context ctx, String url) {

        start(ctx, url, null);
    }

    /**
     * App-H5 URLs always go to AppH5Activity together with readFrom. For any other URL the
     * read_note_from extra is added only when readFrom is non-empty.
     */
    public static void start(Context ctx, String url, String readFrom) {

        if (AppH5UrlChecker.isAppH5Url(url)) {
            AppH5Activity.startWithReadFrom(ctx, url, readFrom);
        } else {
            Intent intent = new Intent();
            intent.setClass(ctx, BrowserActivity.class);
            intent.putExtra("key_data", url);
            if (!TextUtils.isEmpty(readFrom)) {
                intent.putExtra("read_note_from", readFrom);
            }
            ctx.startActivity(intent);
        }
    }

    /**
     * readIntentData must run before initView, because initWebView loads startUrl as its last
     * step.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        readIntentData();

        initView();
    }

    /**
     * Adds a save item only when the long-pressed target is an image or an image inside a link.
     * The hit result is captured now, and its extra, the image URL, is read when the item is
     * tapped. Returning false leaves the click to further default handling.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        if (webView != null) {
            final WebView.HitTestResult webViewHitTestResult = webView.getHitTestResult();
            if (webViewHitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE || webViewHitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                menu.add(0, R.id.menu_download, 0, R.string.save_image)
                        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {

                                String downloadImageUrl = webViewHitTestResult.getExtra();
                                if (!TextUtils.isEmpty(downloadImageUrl)) {
                                    saveImage(downloadImageUrl);
                                }
                                return false;
                            }
                        });
            }

        }


    }

    /**
     * The file name is built from the current time down to the second in the pattern
     * IMG_yyyyMMdd_HHmmss.jpg, inside the jianshu directory from StorageUtil.
     */
    private void saveImage(final String src) {

        //生成image文件
        String dateText = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imgName = "IMG_" + dateText + ".jpg";

        final File imgFile = new File(StorageUtil.getDirectoryPath("jianshu") + File.separator + imgName);
        Logger.debug(this, "download src = " + src + " imgFile = " + imgFile.getAbsolutePath());
        // Progress is announced before the download starts, by a toast and by a notification whose
        // intent is empty.
        ToastUtil.show(this, R.string.img_saving, -1);
        NotificationUtil.show(getResources().getString(R.string.img_saving), "", AssetUtil.nextNotificationId(), new Intent(), this);

        // The download runs inside the observable. On success it emits the file, which leads to
        // onImageSaved; on failure it emits an error, which leads to onError and its failure toast
        // and notification.
        Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {

                boolean result = ImageCacheUtil.downloadImage(src, imgFile);

                if (result) {
                    subscriber.onNext(imgFile);
                } else {
                    subscriber.onError(new Throwable("download image failed"));
                }
                subscriber.onCompleted();
            }
        }).b(Schedulers.c()).a(AndroidSchedulers.mainThread()).b(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            // The subscriber is raw, so the emitted value arrives as Object and is cast back to
            // File.
            @Override
            public void onNext(Object o) {
                onImageSaved((File) o);
            }

            @Override
            public void onError(Throwable e) {

                Logger.error("webview_error", "____" + e.getMessage());
                ToastUtil.show(BrowserActivity.this, R.string.img_save_fail, -1);
                NotificationUtil.show(getResources().getString(R.string.img_save_fail), "", AssetUtil.nextNotificationId(), new Intent(), BrowserActivity.this);
            }


            // Builds a view intent for the saved path with an image MIME type, so tapping the
            // notification opens the picture. It then asks the media scanner to index the file.
            public void onImageSaved(File file) {

                ToastUtil.show(BrowserActivity.this, R.string.img_save_success, -1);

                //点击通知后，打开此图片
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.fromFile(imgFile);
                intent.setDataAndType(uri, "image/*");
                String picSaveTitle = "点击查看";
                String content = "图片保存在：" + imgFile.getAbsolutePath();
                NotificationUtil.show(picSaveTitle, content, AssetUtil.nextNotificationId(), intent, BrowserActivity.this);

                //通知媒体库刷新媒体文件
                StorageUtil.notifyMediaScanner(imgFile.getAbsolutePath(), BrowserActivity.this);
            }
        });
    }

    /**
     * Either extra may be null. A null startUrl leaves the web view without any page loaded.
     */
    private void readIntentData() {

        startUrl = getIntent().getStringExtra("key_data");
        readFromSource = getIntent().getStringExtra("read_note_from");
        if (Logger.isDebug())
            Logger.debug(this, "startUrl " + startUrl);
    }


    /**
     * Both animations are set to last 100 ms and keep their final alpha.
     */
    @Override
    protected void initView() {

        super.initView();

        initToolbar();
        initWebView();


        showAnimation.setDuration(100);
        showAnimation.setFillAfter(true);

        hideAnimation.setDuration(100);
        hideAnimation.setFillAfter(true);

    }

    /**
     * Only menu_more is reported as handled; any other item id returns false.
     */
    private void initToolbar() {
        androidx.appcompat.widget.Toolbar mToolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar);
        mToolbar.inflateMenu(R.menu.toolbar_menu);
        mToolbar.setOnMenuItemClickListener(new androidx.appcompat.widget.Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                boolean handled = true;
                switch (item.getItemId()) {
                    case R.id.menu_more:
                        showMoreMenu();
                        handled = true;
                        break;

                    default:

                        handled = false;

                }


                return handled;
            }
        });
        titleView = (TextView) findViewById(R.id.toolbar_tv);

        // The navigation icon is replaced by a close icon that finishes the activity directly,
        // skipping the web history that the back key walks through.
        closeButton = (ImageView) findViewById(R.id.iv_nav);
        closeButton.setImageResource(R.drawable.zw_icon_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isFinishing()) {
                    finish();
                }
            }
        });
    }

    /**
     * Every action here uses startUrl or the web view itself, never the URL currently shown.
     */
    private void showMoreMenu() {

        BrowserPopupMenu menu = new BrowserPopupMenu(this);
        menu.show(R.id.menu_more);
        menu.setOnMenuClickListener(new BrowserPopupMenu.OnMenuClickListener() {
            @Override
            public void onCopyLink() {
                AssetUtil.copyToClipboard(startUrl, BrowserActivity.this);
                ToastUtil.show(BrowserActivity.this, R.string.copy_to_clipboard, Toast.LENGTH_LONG);
            }

            @Override
            public void onOpenInBrowser() {
                BrowserUtil.openInBrowser(BrowserActivity.this, startUrl);
            }

            @Override
            public void onShowWebPageWindow() {
                showWebPageWindow();
            }

            @Override
            public void onRefresh() {
                if (webView != null) {
                    webView.reload();
                }
                //进行刷新
            }
        });
    }

    /**
     * Appends the app's user agent to the default one. It enables JavaScript, DOM storage and
     * database storage, and allows pinch zoom with the on-screen zoom buttons hidden.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initWebView() {
        webView = (SafeWebView) findViewById(R.id.web_browser);

        WebSettings set = webView.getSettings();
        set.setUserAgentString(set.getUserAgentString() + JSMainApplication.getInstance().getUserAgent());
        set.setJavaScriptEnabled(true);
        set.setUseWideViewPort(true);
        set.setLoadWithOverviewMode(true);

        set.setSupportZoom(true);
        set.setBuiltInZoomControls(true);
        set.setDisplayZoomControls(false);

        set.setDomStorageEnabled(true);
        set.setDatabaseEnabled(true);
        // Mixed-content mode exists only from Lollipop on. Compatibility mode lets some insecure
        // subresources load inside secure pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            set.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        enableDebugging();
        // The name must stay readMetaInfoListener, because the injected script calls
        // window.readMetaInfoListener.readMeta.
        webView.addJSInterface(new MetaInfoBridge(), "readMetaInfoListener");
        // This first injection runs before startUrl is loaded. onPageFinished repeats it for every
        // finished page.
        injectMetaScript(webView);
        // Downloads are not handled in the app: after a toast, the URL is handed to an external
        // browser.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                ToastUtil.show(BrowserActivity.this, R.string.jump_to_browser_download, -1);
                BrowserUtil.openInBrowser(BrowserActivity.this,url);

            }
        });
        registerForContextMenu(webView); //只要注册了这个方法，长按就会显示ContextMenu

        webView.setWebViewClient(new WebViewClient() {

            // Returns true, so the web view does not load the URL, when LinkOpener or SchemeUtil
            // takes it. For example, a URL that LinkOpener declines but SchemeUtil can handle is
            // opened by SchemeUtil and true is returned. Only URLs that neither takes get
            // WebViewClient's default answer.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handled = true;
                if (Logger.isDebug())
                    Logger.debug(TAG, "shouldOverrideUrlLoading url " + url + " current thread " + Thread.currentThread().getName());
                boolean shouldOverride = LinkOpener.handleUrl(url, BrowserActivity.this);
                if (!shouldOverride) {
                    if (SchemeUtil.canHandle(url)) {
                        SchemeUtil.handle(BrowserActivity.this, url);
                    } else {
                        handled = super.shouldOverrideUrlLoading(view, url);
                    }
                }
                return handled;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);

                // The finished page's title overwrites the toolbar text and pageTitle, even if
                // onReceivedTitle set them earlier.
                String title = view.getTitle();
                titleView.setText(title);
                setPageTitle(title);
                if (Logger.isDebug())
                    Logger.debug(TAG, "onPageFinished with url " + url);
                // Calls the readMetaInfo function that injectMetaScript defines in the loaded page.
                // The script reports the page description back through the readMetaInfoListener
                // bridge, which ends in setPageDesc.
                injectMetaScript(view);
                view.loadUrl("javascript:readMetaInfo()");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                // The toolbar shows a loading label until onReceivedTitle or onPageFinished
                // replaces it.
                super.onPageStarted(view, url, favicon);
                titleView.setText(R.string.loading);
            }

            // Any certificate error cancels the load, and the user is offered no way to proceed.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                handler.cancel();
            }
        });
        // Titles that arrive before the page finishes update the toolbar and pageTitle right away.
        webView.setWebChromeClient(new SafeWebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {

                super.onReceivedTitle(view, title);

                if (Logger.isDebug())
                    Logger.debug(TAG, "receiveTitle " + title);
                setPageTitle(title);
                titleView.setText(title);
            }

        });

        // With no start URL, the web view stays blank.
        if (startUrl != null) {
            webView.loadUrl(startUrl);
        }
    }

    /**
     * Receives the description from the page script and stores it in pageDesc, which
     * getWebPageWindow later pushes into the window.
     */
    private class MetaInfoBridge {

        @JSInterface
        public void readMeta(WebView view, String metaInfo) {

            if (Logger.isDebug())
                Logger.debug(TAG, "readMeta " + metaInfo);
            setPageDesc(metaInfo);
        }
    }

    /**
     * Loading a javascript: URL runs the script in the current page. This defines readMetaInfo but
     * does not call it.
     */
    private void injectMetaScript(WebView webView) {

        String readMetaJs = getMetaScript();
        if (webView != null) {
            webView.loadUrl("javascript:" + readMetaJs);
        }
    }

    /**
     * Web contents debugging is turned on only when debug logging is on and the device runs KitKat
     * or later. It is a static setting that covers every web view in the process.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void enableDebugging() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Logger.isDebug()) {
                WebView.setWebContentsDebuggingEnabled(Logger.isDebug());
            }
        }
    }


    /**
     * The web view is released before the base class tears the activity down.
     */
    @Override
    protected void onDestroy() {

        releaseWebView();
        super.onDestroy();
    }

    /**
     * Back walks the web history first; the activity closes only when no history is left.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The view is removed from its parent and its child views are cleared before destroy is
     * called.
     */
    private void releaseWebView() {

        if (webView != null) {

            if (webView.getParent() != null) {
                ViewGroup parent = (ViewGroup) webView.getParent();
                parent.removeView(webView);
            }

            webView.removeAllViews();
            webView.destroy();
        }
    }

    private void showWebPageWindow() {

        WebPageWindow window = getWebPageWindow();
        if (window != null) {
            window.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * The description is pushed only when pageDesc is non-null and differs from the window's. For
     * example, a window built with a null description that later sees pageDesc "abc" gets
     * setDescription("abc"); if pageDesc were null again, the window would keep "abc". The title
     * is never refreshed, so a window built before any title arrived keeps a null title.
     */
    private WebPageWindow getWebPageWindow() {

        if (webPageWindow == null) {
            webPageWindow = new WebPageWindow(BrowserActivity.this, pageTitle, startUrl, pageDesc);
        }

        if (pageDesc != null && !pageDesc.equals(webPageWindow.getDescription())) {
            webPageWindow.setDescription(pageDesc);
        }

        return webPageWindow;
    }

    private void setPageTitle(String webPageTitle) {

        this.pageTitle = webPageTitle;
    }

    private void setPageDesc(String webPageDesc) {

        this.pageDesc = webPageDesc;
    }

    /**
     * The script stops at the first meta tag whose name attribute is "description" and sends that
     * tag's content to the bridge. When no such tag exists, it sends an empty string.
     */
    private String getMetaScript() {

        String s = "function readMetaInfo() { \n" +
                "\tvar desc = ''; \n" +
                "\tvar metas = document.getElementsByTagName('meta'); \n" +
                "\tfor (var i=0; i < metas.length; i++) { \n" +
                "   \tif (metas[i].getAttribute(\"name\") == \"description\") { \n" +
                "      \t\tdesc = metas[i].getAttribute(\"content\"); break; \n" +
                "   \t} \n" +
                "\t} \n" +
                "\twindow.readMetaInfoListener.readMeta(desc);\n" +
                "}";

        return s;
    }
}
