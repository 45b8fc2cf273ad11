/*
 * Hosts a WebView browser for any page: onCreate reads the start URL from the intent, then
 * initView wires the WebView's download, navigation, title and request-interception hooks and
 * loads that URL. shouldOverrideUrlLoading screens each link, sending router URLs and the app's
 * own H5 protocol to other screens and, on security pages, handing app schemes out of the WebView.
 * A JavaScript bridge lets permitted pages open the album picker. onActivityResult records the
 * picked file's canonical path and reports the pick back to the page, and interceptLocalImage
 * later serves only recorded files. The url and pageTitle fields track the current page for the
 * toolbar menu's share, copy and open actions.
 */
package com.sybevik.jianshu.ui.h5;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.BitmapBase64Util;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.view.safewebview.HarukiWebChromeClient;
import com.sybevik.jianshu.common.view.safewebview.HarukiWebViewClient;
import com.sybevik.jianshu.common.widget.BrowserMenuPopupWindow;
import com.sybevik.jianshu.core.http.models.ImageEntity;
import com.sybevik.jianshu.core.http.models.TraceEventMessage;
import com.sybevik.jianshu.core.http.models.h5.H5ChooseImagesObj;
import com.sybevik.jianshu.core.jsbridge.util.JianshuWhiteList;
import com.sybevik.jianshu.core.jsbridge.util.JsBridgeUtil;
import com.sybevik.jianshu.core.jsbridge.util.JsHttpHeaderUtil;
import com.sybevik.jianshu.core.utils.ExternalUrlOpener;
import com.sybevik.jianshu.ui.h5.browser.ExternalBrowser;
import com.sybevik.jianshu.ui.h5.interfaces.H5ChooseImagesContract;
import com.sybevik.jianshu.ui.h5.jsbridge.H5ChooseImagesJsBridge;
import com.sybevik.jianshu.ui.h5.manager.InnerBrowserManager;
import com.sybevik.jianshu.ui.h5.view.BrowserWebView;
import com.sybevik.jianshu.ui.h5.view.ContextMenuItem;
import com.sybevik.jianshu.ui.sharecontent.ShareBrowserPageContentImp;
import com.sybevik.jianshu.util.AppSchemeLauncher;
import com.sybevik.jianshu.util.InjectJsWithList;
import com.obrovan.jshulib.imagepicker.AlbumManager;
import com.obrovan.jshulib.urlroute.UrlRouter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import haruki.jianshu.com.jsshare.share.ShareDialog;
import haruki.jianshu.com.jsshare.share.ShareItem;
import haruki.jianshu.com.jsshare.share.ShareItemFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jianshu.foundation.callback.ResultCallback;
import jianshu.foundation.debug.BuildTypeChecker;
import jianshu.foundation.util.LogUtil;

import org.jetbrains.annotations.Nullable;

public class BrowserActivity extends BaseJianShuActivity implements H5ChooseImagesContract {

    private BrowserWebView webView;
    /**
     * URL of the page being shown. It is set from the KEY_URL extra, then refreshed from
     * WebView.getUrl() each time a title arrives. Share, copy link, open-in-browser and the
     * security-page checks in shouldOverrideUrlLoading all read it.
     */
    private String url;
    private TextView tv;

    private static final String TAG = BrowserActivity.class.getSimpleName();
    private ImageView close_iv;
    /**
     * Latest page title, set when a title is received and when a page finishes; used as the share
     * title.
     */
    private String pageTitle;
    private Toolbar toolbar;
    private InnerBrowserManager browserManager;
    private ContextMenuItem.MenuItemBuilder menuItemBuilder;
    private H5ChooseImagesJsBridge jsBridge;
    /** Whether the page now loading in the WebView may use the bridge's image chooser. */
    private volatile boolean bridgePageAllowed;
    /**
     * Canonical paths of images picked in the album; interceptLocalImage serves a file only if its
     * canonical path is in here. The set is synchronized because WebView calls
     * shouldInterceptRequest off the UI thread, while picks are added on it.
     */
    private final Set<String> chosenImagePaths = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Alpha animations between 30% and full opacity; initView gives both a 100 ms duration and
     * keeps the end value after they finish.
     */
    private AlphaAnimation fadeInAnimation = new AlphaAnimation(0.3F, 1F);
    private AlphaAnimation fadeOutAnimation = new AlphaAnimation(1F, 0.3F);

    /**
     * Chrome client whose title callback keeps url, pageTitle and the toolbar text in step with
     * the page the WebView is on.
     */
    private HarukiWebChromeClient createWebChromeClient() {
        return new HarukiWebChromeClient(BrowserActivity.this) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (view != null) {
                    // A title arrives after each navigation inside the WebView, so this is where
                    // the url field follows the user away from the start page.
                    url = view.getUrl();
                }

                BrowserActivity.this.setPageTitle(title);
                tv.setText(title);

                if (LogUtil.isEnabled()) {
                    LogUtil.logInfo(TAG, "receiveTitle " + title);
                }
            }
        };
    }

    /**
     * Needs url already read from the intent and toolbar already set up, since both are used
     * before the page loads.
     */
    private void initWebView() {
        webView = findViewById(R.id.web_browser);

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String downloadUrl, String userAgent, String contentDisposition,
                    String mimetype, long contentLength) {

                // Downloads are not handled in the WebView; the URL, content disposition and MIME
                // type go to ExternalBrowser.
                ExternalBrowser.openUrl(BrowserActivity.this, downloadUrl, contentDisposition, mimetype);
            }
        });
        this.registerForContextMenu(webView);

        // Group 0 of the toolbar menu is shown only when the start URL passes the host whitelist;
        // this is decided once here, not on later navigations.
        if (!JianshuWhiteList.INSTANCE.isJianshuHost(url)) {
            toolbar.getMenu().setGroupVisible(0, false);
        }
        // The bridge object is attached only if the start page is on the injection list or the
        // build is debug. Without it, no later page can reach the chooser, whatever
        // bridgePageAllowed says.
        if (InjectJsWithList.INSTANCE.isValidUrl(url) || BuildTypeChecker.isDebug()) {
            jsBridge = new H5ChooseImagesJsBridge(this, new Handler(), this, webView);
            webView.addJavascriptInterface(jsBridge, JsBridgeUtil.INSTANCE.getBRIDGE_NAME());
            bridgePageAllowed = true;
        }

        webView.setWebViewClient(new HarukiWebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Recomputed on every page start, so moving to a page that fails isValidUrl turns
                // the chooser off even though the bridge object stays attached.
                bridgePageAllowed = InjectJsWithList.INSTANCE.isValidUrl(url) || BuildTypeChecker.isDebug();
                // Shows a loading string in the toolbar until onPageFinished replaces it with the
                // page title.
                tv.setText(com.obrovan.haruki.R.string.loading);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String title = view.getTitle();
                tv.setText(title);
                BrowserActivity.this.setPageTitle(title);

                if (LogUtil.isEnabled()) {
                    LogUtil.logInfo(TAG, "onPageFinished with url " + url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (LogUtil.isEnabled()) {
                    LogUtil.logInfo(TAG,
                            "shouldOverrideUrlLoading url " + url + " current thread " + Thread.currentThread()
                                    .getName());
                }

                if (UrlRouter.isRoutableUrl(url, BrowserActivity.this)) {
                    return true;
                }

                if (JsBridgeUtil.INSTANCE.isJianshuAppH5Url(url)) {
                    //简书App H5网页协议（内部协议），交给H5Activity2加载
                    H5Activity2.launch(BrowserActivity.this, url);
                    return true;
                } else if (InjectJsWithList.INSTANCE.isASecurityPageUrl(BrowserActivity.this.url) && AppSchemeLauncher
                        .resolveTargetPackage(url)) {
                    //在安全页面拦截任意App scheme协议，尝试用App打开
                    return AppSchemeLauncher.launchApp(BrowserActivity.this, url);
                } else if (!TextUtils.isEmpty(url) && !url.startsWith("http") && !url.startsWith("https") && !url
                        .startsWith("file:") && InjectJsWithList.INSTANCE.isASecurityPageUrl(BrowserActivity.this.url)) {
                    //在安全页面用外部方式打开非网页协议
                    return ExternalUrlOpener.open(BrowserActivity.this, url);
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error aborts the load; the user is never offered a way to
                // proceed.
                handler.cancel();
            }

            // Both overloads, the request-based one from API 21 and the older string one, go
            // through interceptLocalImage, so local images are served on every API level.
            @TargetApi(21)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                WebResourceResponse response = interceptLocalImage(request.getUrl().toString());
                if (response != null) {
                    return response;
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                WebResourceResponse response = interceptLocalImage(url);
                if (response != null) {
                    return response;
                }
                return super.shouldInterceptRequest(view, url);
            }
        });

        webView.setWebChromeClient(createWebChromeClient());

        if (!TextUtils.isEmpty(url)) {
            if (BuildTypeChecker.isDebug()) {
                Map<String, String> headers = JsHttpHeaderUtil.INSTANCE.httpHeaders();
                webView.loadUrl(this.url, headers);
                JSHookAop.loadUrl(webView, this.url, headers);
            } else {
                webView.loadUrl(this.url);
                JSHookAop.loadUrl(webView, this.url);
            }
        }
    }

    // Serves local image files chosen in the album picker, requested through the "https://harukiimg" prefix
    private WebResourceResponse interceptLocalImage(String url) {
        if (!TextUtils.isEmpty(url) && url.contains("https://harukiimg")) {
            String fileName = url.replace("https://harukiimg", "");
            try {
                // Comparing canonical forms means a path written with .. segments or through a
                // symlink is resolved before the membership test, so it matches only if it ends at
                // a recorded file.
                String canonicalPath = canonicalPathOf(fileName);
                if (canonicalPath == null || !chosenImagePaths.contains(canonicalPath)) {
                    return null;
                }
                // The content type is always image/jpeg, whatever the file holds; the open stream
                // is handed to the WebView as the response body.
                return new WebResourceResponse("image/jpeg", "UTF-8",
                        new FileInputStream(new File(canonicalPath)));
            } catch (Exception e) {
                // Any failure, such as the file no longer existing, falls through to null, so the
                // WebView handles the request as usual.
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Trims the path before resolving; returns null when it cannot be resolved, which callers
     * treat as not chosen.
     */
    private static String canonicalPathOf(String path) {
        try {
            return new File(path.trim()).getCanonicalPath();
        } catch (IOException e) {
            return null;
        }
    }

    private void setPageTitle(String title) {
        this.pageTitle = title;
    }

    /**
     * The WebView is detached from its parent before destroy(), as WebView requires of a view
     * being destroyed.
     */
    private void destroyWebView() {
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
    }

    private void readIntentExtras() {
        // KEY_URL may be absent, leaving url null; initWebView then loads nothing.
        this.url = getIntent().getStringExtra("KEY_URL");
        getIntent().getStringExtra("KEY_DATA");

        if (LogUtil.isEnabled()) {
            LogUtil.logFor(this, "startUrl " + this.url);
        }
    }

    private void shareCurrentPage() {

        showShareDialog();
    }

    private void showMoreMenu() {
        // A new popup is built on each tap; its actions read the url field, so they act on the
        // current page rather than the start URL.
        BrowserMenuPopupWindow menuPopupWindow = new BrowserMenuPopupWindow(this);
        menuPopupWindow.showAtAnchor(R.id.menu_more);
        menuPopupWindow.setOnMenuItemClickListener(new BrowserMenuPopupWindow.OnMenuItemClickListener() {
            @Override
            public void onShare() {
                BrowserActivity.this.shareCurrentPage();
            }

            @Override
            public void onCopyLink() {
                DeviceUiUtils.copyToClipboard(BrowserActivity.this.url, BrowserActivity.this);
                SafeToast.showResId(BrowserActivity.this, R.string.copy_to_clipboard);
            }

            @Override
            public void onOpenBrowser() {
                ExternalUrlOpener.open(BrowserActivity.this, BrowserActivity.this.url);
            }

            @Override
            public void onRefresh() {
                if (webView != null) {
                    webView.reload();
                }
            }
        });
    }

    private void showShareDialog() {
        List<ShareItem> defaultShareItems = ShareItemFactory.getDefaultItems();
        // Share content uses the current url and the last received title, with the two empty
        // strings passed as given.
        ShareBrowserPageContentImp contentImp = new ShareBrowserPageContentImp(url, pageTitle, "", "");
        ShareDialog shareDialog = ShareDialog.newInstance();
        shareDialog.setItems(defaultShareItems);
        shareDialog.setShareHandler(contentImp);
        shareDialog.show(this);
    }

    @Override
    protected void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        // more menu
        toolbar.inflateMenu(R.menu.toolbar_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public boolean onMenuItemClick(MenuItem item) {
                // Only the more item is consumed here; other items are tracked, then return false
                // so default handling still applies.
                if (item.getItemId() == R.id.menu_more) {
                    showMoreMenu();
                    SensorsDataAutoTrackHelper.trackMenuItem(item);
                    return true;
                }
                SensorsDataAutoTrackHelper.trackMenuItem(item);
                return false;
            }
        });

        tv = findViewById(R.id.toolbar_tv);
        close_iv = findViewById(R.id.iv_nav);
        close_iv.setImageResource(R.drawable.zw_icon_close);
        close_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The isFinishing guard keeps a second tap during finishing from calling finish()
                // again.
                if (!BrowserActivity.this.isFinishing()) {
                    BrowserActivity.this.finish();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();

        this.initWebView();
        fadeInAnimation.setDuration(100);
        fadeInAnimation.setFillAfter(true);
        fadeOutAnimation.setDuration(100);
        fadeOutAnimation.setFillAfter(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AlbumManager turns the picker result into ImageEntity objects for the listener. Only the
        // first entity is used, matching the one-image limit in openImagesChooser, and a non-null
        // list is expected to hold at least one entity.
        AlbumManager.Companion.onPickMultiImagesResult(requestCode, resultCode, data, new AlbumManager.OnPickMultiListener() {
            @Override
            public void onPickMulti(boolean isMulti, @Nullable ArrayList<ImageEntity> imageEntities) {
                if (imageEntities == null) {
                    return;
                }
                final ImageEntity imageEntity = imageEntities.get(0);
                if (imageEntity != null && !TextUtils.isEmpty(imageEntity.data)) {
                    String chosenPath = canonicalPathOf(imageEntity.data);
                    if (chosenPath != null) {
                        // The path is recorded before the bridge checks, so the file can be served
                        // through interceptLocalImage even if the page cannot be told about it
                        // now.
                        chosenImagePaths.add(chosenPath);
                    }
                }
                // isActive and bridgePageAllowed are checked at result time because the activity
                // or the loaded page may have changed while the picker was open.
                if (isActive() && webView != null && imageEntity != null && bridgePageAllowed) {
                    final H5ChooseImagesObj.ImageModel imageModel = new H5ChooseImagesObj.ImageModel();
                    imageModel.getImageUrls().add(imageEntity.data);

                    // The bitmap loads asynchronously. On success the page gets the path plus
                    // base64 data; on failure it gets only the path. Both go through the
                    // uploadImageUrls JavaScript call.
                    ImageLoader.loadBitmapAsync(BrowserActivity.this, imageEntity.data, new
                            ResultCallback<Bitmap>() {
                                @Override
                                public void fail(Bitmap bitmap) {
                                    if (jsBridge != null) {
                                        jsBridge.callJavascript("uploadImageUrls", imageModel, null);
                                    }
                                }

                                @Override
                                public void success(Bitmap bitmap) {

                                    imageModel.setImageBase64(BitmapBase64Util.bitmapToBase64(bitmap));
                                    if (jsBridge != null) {
                                        jsBridge.callJavascript("uploadImageUrls", imageModel, null);
                                    }
                                }
                            });
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back steps through WebView history first and only closes the screen when there is none
        // left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.obrovan.haruki.R.layout.activity_browser);

        // Must run before initView, which reads url while setting up and loading the WebView.
        readIntentExtras();

        initView();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        if (webView != null) {
            final WebView.HitTestResult hitTestResult = webView.getHitTestResult();

            // Only long-presses on images, plain or inside a link, get the save entry.
            if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE
                    || hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

                // The manager and item builder are fetched on the first image long-press and
                // reused afterwards.
                if (browserManager == null) {
                    browserManager = InnerBrowserManager.Companion.getInstance();
                    menuItemBuilder = InnerBrowserManager.Companion.getItemBuilder();
                }
                ContextMenuItem menuItem = menuItemBuilder.setGroupId(0)
                        .setItemId(com.obrovan.haruki.R.id.menu_download)
                        .setOrder(0)
                        .setTitle(getResources().getString(R.string.save_image))
                        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {

                                // For these hit types, getExtra holds the image URL; an empty
                                // value starts no download.
                                String imageUrl = hitTestResult.getExtra();
                                if (!TextUtils.isEmpty(imageUrl)) {
                                    browserManager.performDownloadImage(BrowserActivity.this, imageUrl);
                                }
                                return false;
                            }
                        })
                        .build();

                browserManager.buildContextMenu(menu, menuItem);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is torn down before the base class's onDestroy runs.
        destroyWebView();
        super.onDestroy();
    }

    @Override
    public void openImagesChooser(int position) {
        // Pages that failed the injection-list check at their last page start cannot open the
        // picker. The position argument is not used, and the limit is one image.
        if (!bridgePageAllowed) {
            return;
        }
        AlbumManager.Companion.pickMultiImage(this, 1);
    }

    /**
     * Same routing as shouldOverrideUrlLoading: URLs in the app's H5 protocol open in H5Activity2
     * with the request code carried over, and others open here with only KEY_URL.
     */
    public static void launchForResult(Activity activity, String url, int requestCode) {
        if (JsBridgeUtil.INSTANCE.isJianshuAppH5Url(url)) {
            //简书App H5网页协议（内部协议），交给H5Activity2加载
            H5Activity2.launchForResult(activity, url, requestCode);
        } else {
            Intent intent = new Intent();
            intent.setClass(activity, BrowserActivity.class);
            intent.putExtra("KEY_URL", url);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void launch(Context context, String url) {
        // Passes a null message, which is forwarded as KEY_DATA to whichever screen opens.
        launchWithMessage(context, url, null);
    }

    public static void launchWithMessage(Context context, String url, TraceEventMessage message) {
        if (JsBridgeUtil.INSTANCE.isJianshuAppH5Url(url)) {
            //简书App H5网页协议（内部协议），交给H5Activity2加载
            H5Activity2.launchWithMessage(context, url, message);
        } else {
            Intent intent = new Intent();
            intent.setClass(context, BrowserActivity.class);
            intent.putExtra("KEY_URL", url);
            intent.putExtra("KEY_DATA", message);
            context.startActivity(intent);
        }
    }
}
