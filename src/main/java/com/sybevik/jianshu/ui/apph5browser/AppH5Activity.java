/*
 * Hosts a web page inside a WebView and connects it to native screens and actions. The launch
 * helpers put the link, and optionally a read source, into the intent. onCreate reads them, builds
 * the views and the WebView, adds a read_mode query for the current day or night theme, and loads
 * the page. For links that H5Urls recognises, a JsBridge is registered so page scripts can call
 * the callback methods below. Callback ids for requests that open other screens are kept in a
 * SparseArray keyed by request code and handed back to the bridge in onActivityResult. Title,
 * description, image URL and url are shared fields: page callbacks fill them, and the share window
 * reads them.
 */
package com.sybevik.jianshu.ui.apph5browser;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.api.ApiGuard;
import com.sybevik.jianshu.api.LinkOpener;
import com.sybevik.jianshu.base.BaseActivity;
import com.sybevik.jianshu.common.bus.event.EditorDismissEvent;
import com.sybevik.jianshu.common.bus.event.EditorOpenEvent;
import com.sybevik.jianshu.common.util.AssetUtil;
import com.sybevik.jianshu.common.util.ClickUtil;
import com.sybevik.jianshu.common.util.ToastUtil;
import com.sybevik.jianshu.core.constant.ArticleUrls;
import com.sybevik.jianshu.core.http.models.RemainGiftRespModel;
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel;
import com.sybevik.jianshu.core.http.models.h5.BaseH5Obj;
import com.sybevik.jianshu.core.http.models.h5.BottomMenuH5Obj;
import com.sybevik.jianshu.core.http.models.h5.EventH5Obj;
import com.sybevik.jianshu.core.http.models.h5.JumpAndDismissH5Object;
import com.sybevik.jianshu.core.http.models.h5.NativeViewH5Obj;
import com.sybevik.jianshu.core.http.models.h5.NavMenuH5Obj;
import com.sybevik.jianshu.core.http.models.h5.RewardUserH5Object;
import com.sybevik.jianshu.core.http.models.h5.ShareH5Obj;
import com.sybevik.jianshu.ui.apph5browser.action.ActionHandler;
import com.sybevik.jianshu.ui.apph5browser.bridge.JsBridge;
import com.sybevik.jianshu.ui.apph5browser.bridge.ReadMetaInfoListener;
import com.sybevik.jianshu.ui.apph5browser.callback.H5ActionCallbacks;
import com.sybevik.jianshu.ui.apph5browser.callback.H5ShareCallbacks;
import com.sybevik.jianshu.ui.apph5browser.share.ShareWindow;
import com.sybevik.jianshu.ui.apph5browser.view.H5WebView;
import com.sybevik.jianshu.ui.articledetail.widgets.ArticlePopupMenu;
import com.sybevik.jianshu.ui.articleV2.pay.ShareGiftDialog;
import com.sybevik.jianshu.ui.editor.EditorActivity;
import com.sybevik.jianshu.ui.editor.EditorActivityV19;
import com.sybevik.jianshu.ui.editor.ReleaseNoteShareActivity;
import com.sybevik.jianshu.ui.login.LoginActivity;
import com.sybevik.jianshu.ui.user.feedback.FeedbackActivity;
import com.sybevik.jianshu.ui.user.account.InputPhoneActivity;
import com.sybevik.jianshu.ui.user.account.manager.RewardManagerActivity;
import com.sybevik.jianshu.ui.user.account.safeconfirm.SecurityVerificationNewActivity;
import com.sybevik.jianshu.util.BrowserUtil;
import com.sybevik.jianshu.util.JsonUtil;
import com.sybevik.jianshu.util.SchemeUtil;
import com.sybevik.jianshu.util.user.LoginChecker;
import com.google.gson.internal.LinkedTreeMap;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.Analytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jianshu.foundation.bus.EventBus;
import jianshu.foundation.util.Logger;
import jianshu.foundation.util.PayMethods;
import jianshu.foundation.util.ThemeConstants;

/**
 * Implements several listener interfaces so that the JS bridge, the metadata reader and the share
 * window can all call back into this one activity.
 */
public class AppH5Activity extends BaseActivity implements View.OnClickListener, H5ActionCallbacks.OnActionListener, H5ShareCallbacks, ReadMetaInfoListener.MetaInfoCallback, ShareWindow.ShareWindowListener, ShareWindow.ShareWindowCallback {
    /**
     * Created in initWebView from the application context and set to null in onDestroy, so
     * callbacks that can run late check it for null.
     */
    private H5WebView webView;
    /**
     * Set only when onCreateOptionsMenu inflates the H5 menu; otherwise it stays null, which is
     * why setNavMenu and refreshPage guard their item lookup.
     */
    private Menu optionsMenu;
    private ActionHandler actionHandler;
    /**
     * Last action sent by setNavMenu; passed to actionHandler when the share_config item is
     * selected.
     */
    private NavMenuH5Obj.Action navAction;
    /**
     * Only created for H5 links in loadInitialUrl, so it is null for other pages and
     * invokeJsCallback skips the callback.
     */
    private JsBridge jsBridge;
    private ViewGroup appBar;
    private TextView actionView;
    /**
     * Stays false until updateBottomMenuItems sees a "default" item; onCreateOptionsMenu inflates
     * the menu only while this is true.
     */
    private boolean menuEnabled = false;

    private View closeButton;
    private TextView titleView;
    /**
     * Starts as the intent link with the theme query added, but showShareWindow overwrites it with
     * the share link, so later menu, copy and browser actions use whichever value was set last.
     */
    private String url;
    private String readFrom;
    private ProgressBar progressBar;
    /**
     * Filled by the page title callbacks and by share arguments; onPageStarted shows the loading
     * text only while it is still empty.
     */
    private String title;
    private ThemeConstants.ThemeEnum currentTheme;

    private String imageUrl;
    private String description;

    /**
     * Set once in loadInitialUrl, while endTime is reset on every onPageFinished, so the logged
     * duration for later pages counts from the first load.
     */
    private long startTime;
    private long endTime;

    // 用来存储需要回调的js凭证
    private SparseArray<String> callbackIds;

    /**
     * Does nothing while ApiGuard.isBlocked() is true, so the caller then gets no result at all.
     * The link goes under "key_data", which readIntentExtras reads back.
     */
    public static void startForResult(Activity context, String link, int requestCode) {
        if (!ApiGuard.isBlocked()) {
            Intent intent = new Intent();
            intent.setClass(context, AppH5Activity.class);
            intent.putExtra("key_data", link);
            context.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Delegates with a null read source, so no "read_note_from" extra is written.
     */
    public static void start(Context context, String link) {
         startWithReadFrom(context, link, null);
    }

    /**
     * The read source is added only when it is non-empty; readIntentExtras then reads null for
     * both a missing and an empty value.
     */
    public static void startWithReadFrom(Context context, String link, String readFrom) {

        if (!ApiGuard.isBlocked()) {
            Intent intent = new Intent();
            intent.setClass(context, AppH5Activity.class);
            intent.putExtra("key_data", link);
            if (!TextUtils.isEmpty(readFrom)) {
                intent.putExtra("read_note_from", readFrom);
            }
            context.startActivity(intent);
        }
    }

    /**
     * The order matters: initViews dereferences url, so the extras must be read first.
     * appendThemeParam sets the WebView background, so it must run after initWebView. currentTheme
     * is recorded last, as the baseline that onResume compares against.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_h5);

        readIntentExtras();
        initViews();
        initWebView();

        url = appendThemeParam(url);

        loadInitialUrl();

        currentTheme = PayMethods.getCurrentTheme();
    }

    /**
     * Posts EditorOpenEvent on the event bus when the launch link contains the editor URL, before
     * any view is built.
     */
    private void readIntentExtras() {
        url = getIntent().getStringExtra("key_data");

        readFrom = getIntent().getStringExtra("read_note_from");
        if (Logger.isEnabled()) {
            Logger.log(this, "mLink " + url);
        }
        if (!TextUtils.isEmpty(url) && url.contains(ArticleUrls.EDITOR_URL)) {
            EventBus.getDefault().post(new EditorOpenEvent());
        }
    }


    /**
     * The text action is shown only when url equals the feedback URL, ignoring case.
     * updateBottomMenuItems can later show it again with a different label and click handler.
     */
    private void initViews() {
        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(this);

        appBar = findViewById(R.id.app_bar);

        titleView = findViewById(R.id.toolbar_tv);

        progressBar = findViewById(R.id.progress_bar);

        actionView = findViewById(R.id.tv_action);
        // 反馈模块单独给与右上角菜单
        if (url.equalsIgnoreCase(ArticleUrls.FEEDBACK_URL)) {
            actionView.setVisibility(View.VISIBLE);
            actionView.setText(R.string.go_to_feedback);
            actionView.setOnClickListener(this);
        }else {
            actionView.setVisibility(View.GONE);
        }
        // The back arrow is turned off; the close button is the explicit exit.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    private void initWebView() {
        FrameLayout webViewContainer = findViewById(R.id.webview_container);
        // The WebView is built here in code and added to the container, so onDestroy can detach it
        // through its parent.
        webView = new H5WebView(getApplicationContext());

        webViewContainer.addView(webView);
        WebSettings s = webView.getSettings();
        // Appends the application's suffix to the WebView's default user agent string.
        s.setUserAgentString(s.getUserAgentString() + JSMainApplication.getInstance().getUserAgentSuffix());
        s.setJavaScriptEnabled(true);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        // 不支持缩放
        s.setSupportZoom(false);
        s.setBuiltInZoomControls(true);
        s.setDisplayZoomControls(false);
        s.setDomStorageEnabled(true);

        s.setDomStorageEnabled(true);
        s.setAppCacheEnabled(true);
        String appCachePath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        s.setAppCachePath(appCachePath);
        s.setAppCacheMaxSize(5 * 1024 * 1024); // 设置缓冲大小，我设的是5M
        s.setAppCacheEnabled(true);
        s.setDatabaseEnabled(true);
        // Mixed-content mode is set only on Lollipop and later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            s.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Downloads are not handled in the WebView; the user sees a toast and the URL opens in an
        // external browser.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                ToastUtil.show(AppH5Activity.this, R.string.jump_to_browser_download, -1);
                BrowserUtil.openInBrowser(AppH5Activity.this, url);
            }
        });

        webView.setWebViewClient(new H5WebView.H5WebViewClient() {
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // LinkOpener gets the first chance at each link. If it declines, H5 links reload
                // in this WebView with the theme query and the H5 headers, and scheme links open
                // natively. Only the remaining links fall through to the parent client, which
                // decides the return value. Returning true stops the WebView from loading the
                // request itself.
                boolean handledOverriding = true;
                boolean handled = LinkOpener.handleLink(request.getUrl().toString(), AppH5Activity.this, readFrom);

                if (!handled) {
                    String url = request.getUrl().toString();
                    if (!TextUtils.isEmpty(url) && H5Urls.isH5Url(url)){
                        url = appendThemeParam(url);
                        view.loadUrl(url, H5Urls.headers());
                    } else if(SchemeUtil.isSchemeUrl(url)){
                        SchemeUtil.openScheme(AppH5Activity.this, url);
                    } else {
                        handledOverriding = super.shouldOverrideUrlLoading(view, request);
                    }
                }
                return handledOverriding;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handledOverriding = true;
                boolean isFiltered = LinkOpener.handleLink(url, AppH5Activity.this, readFrom);

                if (!isFiltered) {
                    if (!TextUtils.isEmpty(url) && H5Urls.isH5Url(url)){
                        url = appendThemeParam(url);
                        view.loadUrl(url, H5Urls.headers());
                    } else if(SchemeUtil.isSchemeUrl(url)){
                        SchemeUtil.openScheme(AppH5Activity.this, url);
                    } else {
                        handledOverriding = super.shouldOverrideUrlLoading(view, url);
                    }
                }
                return handledOverriding;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                endTime = new Date().getTime();
                Logger.logInfo("onPageFinished", "___" + String.valueOf(endTime - startTime));

                if (!isFinishing() && webView != null) {
                    webView.setVisibility(View.VISIBLE);
                    String webTitle = view.getTitle();
                    // 调用JS中定义的readMetaInfo()方法
                    view.loadUrl("javascript:readMetaInfo()");
                    if (!TextUtils.isEmpty(webTitle)) {
                        setPageTitle(webTitle);
                        titleView.setText(webTitle);
                    }
                    // This checks the activity's url field, not the finished page's URL, so once
                    // the launch link matches the paid-notes path, the title stays blank for every
                    // later page.
                    if (!TextUtils.isEmpty(AppH5Activity.this.url) && AppH5Activity.this.url.contains("mobile/author/paid_notes/notes")) {
                        titleView.setText("");
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (TextUtils.isEmpty(title)) {
                    titleView.setText(R.string.loading);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });

        webView.setWebChromeClient(new H5WebView.H5WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                if (!TextUtils.isEmpty(title)) {
                    setPageTitle(title);
                    titleView.setText(title);

                }
                if (!TextUtils.isEmpty(url) && url.contains("mobile/author/paid_notes/notes")) {
                    titleView.setText("");
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * With an empty url nothing is loaded, and no bridge, callback map or actionHandler is
     * created. The metadata listener is registered for every link. The JsBridge, named "_JSNB",
     * the callbackIds map, the H5 headers and actionHandler exist only for H5 links.
     */
    private void loadInitialUrl() {
        startTime = new Date().getTime();
        if (!TextUtils.isEmpty(url)) {
            webView.addJavascriptInterface(new ReadMetaInfoListener(webView, this), "readMetaInfoListener");
            if (H5Urls.isH5Url(url)) {
                callbackIds = new SparseArray<>();
                jsBridge = new JsBridge(new Handler(), this, webView);
                webView.addJavascriptInterface(jsBridge, "_JSNB");
                webView.loadUrl(url, H5Urls.headers());

                actionHandler = new ActionHandler(AppH5Activity.this, jsBridge);
            } else {
                webView.loadUrl(url);
            }
        }
    }

    /**
     * Also sets the WebView background to white or black, so webView must already exist. The
     * separator is "&" only when the parsed URL has query parameters; themes other than DAY and
     * NIGHT leave the link unchanged.
     */
    private String appendThemeParam(String link) {
        ThemeConstants.ThemeEnum theme = PayMethods.getCurrentTheme();
        webView.setBackgroundColor(theme == ThemeConstants.ThemeEnum.DAY ?
                getResources().getColor(R.color.white) : getResources().getColor(R.color.bg_black));
        Uri uri = Uri.parse(link);
        Set<String> queries = uri.getQueryParameterNames();
        boolean hasQueries = queries != null && !queries.isEmpty();
        switch (theme) {
            case DAY:
                link = link + (hasQueries ? "&read_mode=day" : "?read_mode=day");
                break;
            case NIGHT:
                link = link + (hasQueries ? "&read_mode=night" : "?read_mode=night");
                break;
            default:
                break;
        }
        return link;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ThemeConstants.ThemeEnum theme = PayMethods.getCurrentTheme();
        if (currentTheme != theme) {
            notifyThemeChanged();
            currentTheme = theme;
        }
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.stopLoading();
            ((ViewGroup)webView.getParent()).removeAllViews();
            webView.setTag(null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Only tells actionHandler the new mode; the page is not reloaded. Nothing happens for non-H5
     * pages, where actionHandler is null.
     */
    private void notifyThemeChanged() {
        ThemeConstants.ThemeEnum theme = PayMethods.getCurrentTheme();
        if (actionHandler != null) {
            switch (theme) {
                case DAY:
                    actionHandler.setTheme("day");
                    break;
                case NIGHT:
                    actionHandler.setTheme("night");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void applyTheme(ThemeConstants.ThemeEnum themeEnum, TypedValue out) {
        super.applyTheme(themeEnum, out);
        Resources.Theme theme = getTheme();

        theme.resolveAttribute(R.attr.common_bg_white_black, out, true);
        findViewById(R.id.root_view).setBackgroundResource(out.resourceId);

        theme.resolveAttribute(R.attr.common_bg_white_black, out, true);
        appBar.setBackgroundResource(out.resourceId);

        theme.resolveAttribute(R.attr.separate_line_color, out, true);
        findViewById(com.obrovan.jshulib.R.id.titlebar_separate_line).setBackgroundResource(out.resourceId);

        theme.resolveAttribute(R.attr.color_2f_b1, out, true);
        titleView.setTextColor(getResources().getColorStateList(out.resourceId));

        if (webView != null) {
            theme.resolveAttribute(R.attr.common_bg_white_black, out, true);
            webView.setBackgroundResource(out.resourceId);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (url.startsWith(ArticleUrls.ARTICLE_PREFIX) || url.startsWith(ArticleUrls.NOTE_PREFIX) || url.startsWith(ArticleUrls.FEEDBACK_URL) || !menuEnabled) {
            return super.onCreateOptionsMenu(menu);
        }
        getMenuInflater().inflate(R.menu.menu_app_h5, menu);
        optionsMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;
        int id = item.getItemId();
        if (id == R.id.action_more) {
            showMorePopupMenu();
        } else if (id == R.id.share_config) {
            actionHandler.handleNavAction(navAction);
        } else {
            isHandled = super.onOptionsItemSelected(item);
        }

        return isHandled;
    }

    @Override
    public void onClick(View v) {
        if (ClickUtil.isFastClick()) {
            return;
        }
        int id = v.getId();
        switch (id) {
            case R.id.close:
                finish();
                break;
            // 点击反馈模块菜单
            case R.id.tv_action:
                if (!TextUtils.isEmpty(this.url) && this.url.startsWith(ArticleUrls.FEEDBACK_URL)) {
                    FeedbackActivity.start(this);
                }
                break;
        }
    }

    @Override
    public void handleBottomMenuAction(BottomMenuH5Obj.Action action) {
        if (!TextUtils.isEmpty(action.func)) {
            if ("clickShareRefresh".equalsIgnoreCase(action.func)) {
                refreshPage();
            } else if ("clickShareSafari".equalsIgnoreCase(action.func)) {
                BrowserUtil.openInBrowser(this, url);
            }
        }

        actionHandler.handleAction(action);
    }

    /**
     * Hides the nav share item before reloading; only a later setNavMenu call makes it visible
     * again.
     */
    private void refreshPage() {
        if (webView != null) {
            MenuItem shareItem = optionsMenu != null ? optionsMenu.findItem(R.id.share_config) : null;
            if (shareItem != null) {
                shareItem.setVisible(false);
            }
            webView.reload();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 2320) {
                if (callbackIds != null) {
                    String callbackId = callbackIds.get(2320);
                    invokeJsCallback(callbackId);
                }
            }
            else if (requestCode == 2270 && LoginChecker.isLoggedIn()) {
                // 登录成功后，调起JS回调
                // 可能未登录，进入登录界面之后，再返回到H5界面，不触发JS回调
                if (callbackIds != null) {
                    String callbackId = callbackIds.get(2270);
                    invokeJsCallback(callbackId);
                }
            }
            // 二次验证
            else if (requestCode == 109) {
                if (callbackIds != null) {
                    String callbackId = callbackIds.get(109);
                    invokeJsCallback(callbackId);
                }
            }
        } else if (requestCode == 2170) {
            if (resultCode == 3001) {
                long noteID = data.getLongExtra("note_id", -1);
                ReleaseNoteShareActivity.start(this, noteID);
            }
        }
    }

    @Override
    public void invokeJsCallbackById(String callbackId) {
        invokeJsCallback(callbackId);
    }

    /**
     * A no-op for pages without a bridge, apart from the log line.
     */
    private void invokeJsCallback(String callbackId) {
        Logger.log(this, "callbackId : " + callbackId);
        if (jsBridge != null) {
            jsBridge.jsCallFinishedCallback(callbackId);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AssetUtil.hideKeyboard(AppH5Activity.this);
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                onBackPressed();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        AssetUtil.hideKeyboard(AppH5Activity.this);
        super.onBackPressed();
    }

    /**
     * The listener actions act on the url field as it stands when chosen, which may already be a
     * share link.
     */
    private void showMorePopupMenu() {
        ArticlePopupMenu browserPopupMenu = new ArticlePopupMenu(this);
        browserPopupMenu.inflateMenu(R.id.action_more);
        browserPopupMenu.setListener(new ArticlePopupMenu.PopupListener() {
            @Override
            public void onCopyLink() {
                AssetUtil.copyToClipboard(url, AppH5Activity.this);
                ToastUtil.show(AppH5Activity.this, R.string.copy_to_clipboard, Toast.LENGTH_LONG);
            }

            @Override
            public void onOpenInBrowser() {
                BrowserUtil.openInBrowser(AppH5Activity.this, url);
            }

            @Override
            public void onCustomAction() {
                actionHandler.onPopupAction();
            }

            @Override
            public void onRefresh() {
                refreshPage();
            }
        });
    }

    // JS APIs.

    @Override
    public void openLogin(BaseH5Obj h5Obj) {
        // 如果已经是登录状态，也应该把这条回调保存
        if (callbackIds != null) {
            // The id is stored under 2270, which onActivityResult reads after a successful login.
            // It is also passed to LoginActivity.
            callbackIds.put(2270, h5Obj.callbackId);
        }
        LoginActivity.start(AppH5Activity.this, h5Obj.callbackId);
    }

    @Override
    public void openPhoneBinding(BaseH5Obj h5Obj) {
        if (callbackIds != null) {
            callbackIds.put(2320, h5Obj.callbackId);
        }
        InputPhoneActivity.start(this, this.getString(R.string.bind_phone_number), h5Obj.callbackId);

    }

    @Override
    public void openNativeView(NativeViewH5Obj h5Obj) {
        if (h5Obj != null) {
            if(h5Obj.args.url.equalsIgnoreCase("/feedback")){
                FeedbackActivity.start(this);
            }else {
                LinkOpener.openLink("https://www.notes.example", h5Obj.args.url, this);
            }
        }
    }

    @Override
    public void shareFromH5(ShareH5Obj h5Obj) {
        showShareWindow(h5Obj.args, h5Obj.callbackId, null);
    }

    @Override
    public void openEditor(BaseH5Obj h5Obj) {
        if (AssetUtil.useEditorV19()) {
            EditorActivityV19.start(this);
        } else {
            if (!EditorActivity.tryStart(this)) {
                ToastUtil.show(this, R.string.editor_not_installed, -1);
            }
        }
    }

    @Override
    public void ignoreH5Action(BaseH5Obj baseH5Obj) {

    }

    @Override
    public void setNavMenu(NavMenuH5Obj h5Obj) {
        navAction = h5Obj.args.action;
        MenuItem shareItem = optionsMenu != null ? optionsMenu.findItem(R.id.share_config) : null;
        if (shareItem == null) {
            return;
        }

        if (TextUtils.isEmpty(h5Obj.args.text)) {
            shareItem.setIcon(R.drawable.zw_icon_more);
        } else {
            shareItem.setTitle(h5Obj.args.text);
        }

        shareItem.setVisible(true);
    }

    @Override
    public void showBottomMenu(BottomMenuH5Obj h5Obj) {
        showShareWindow(null, null, h5Obj.args.items);
    }

    @Override
    public void openSecurityVerification(BaseH5Obj h5Obj) {
        if (callbackIds != null) {
            callbackIds.put(109, h5Obj.callbackId);
        }
        SecurityVerificationNewActivity.Companion.launchForResult(AppH5Activity.this);
    }

    @Override
    public void openFeedback() {
        FeedbackActivity.start(AppH5Activity.this);
    }

    @Override
    public void closeIfPossible() {
        if (canFinish()) {
            finish();
        }
    }


    @Override
    public void jumpAndDismiss(JumpAndDismissH5Object jumpAndDismissH5Object) {
        if (jumpAndDismissH5Object == null || jumpAndDismissH5Object.getArgs() == null) {
            return;
        }
        String target = jumpAndDismissH5Object.getArgs().getTarget();
        EventBus.getDefault().post(new EditorDismissEvent(target));
        finish();
    }

    @Override
    public void openRewardManager(RewardUserH5Object.RewardUserRb h5Object) {
        if (h5Object != null && !ClickUtil.isFastClick()) {
            RewardManagerActivity.start(this, h5Object.getAmount(), "reward_user", h5Object.getUser_id());
        }
    }

    @Override
    public void showShareGiftDialog(LinkedTreeMap<String, Object> h5Obj) {
        Object remainGiftRespModelObjext = h5Obj.get("gift");
        RemainGiftRespModel giftRespModel = RemainGiftRespModel.toRemainGiftRespModel(remainGiftRespModelObjext);
        Object articleDetailModelObject = h5Obj.get("note");
        ArticleDetailModel articleDetailModelModel = ArticleDetailModel.toArticleDetailModel(articleDetailModelObject);
        ShareGiftDialog.newInstance(articleDetailModelModel, giftRespModel).show(getSupportFragmentManager());
    }

    @Override
    public void updateBottomMenuItems(BottomMenuH5Obj bottomMenuH5Obj) {
        boolean tvAction1IsNotVisible = true;
        boolean tvAction2IsNoteVisible = true;
        if (bottomMenuH5Obj != null && bottomMenuH5Obj.args != null && bottomMenuH5Obj.args.items != null && !bottomMenuH5Obj.args.items.isEmpty()){
            for (BottomMenuH5Obj.Menu menu : bottomMenuH5Obj.args.items){
                if (menu != null){
                    if ("default".equals(menu.type)){
                        menuEnabled = true;
                        invalidateOptionsMenu();
                        LinearLayout actionLL = findViewById(R.id.ll_action);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) actionLL.getLayoutParams();
                        layoutParams.rightMargin = 0;
                        actionLL.setLayoutParams(layoutParams);
                        continue;
                    }
                    if ("custom".equals(menu.type)){
                        menuEnabled = false;
                        if (tvAction1IsNotVisible) {
                            bindMenuButton(actionView, menu);
                            findViewById(R.id.tv_action).setVisibility(View.VISIBLE);
                            tvAction1IsNotVisible = false;
                            continue;
                        }
                        if (tvAction2IsNoteVisible) {
                            TextView actionView2 = findViewById(R.id.tv_action2);
                            actionView2.setVisibility(View.VISIBLE);
                            bindMenuButton(actionView2, menu);
                            tvAction2IsNoteVisible = false;
                        }
                    }
                }
            }
        }else {
            findViewById(R.id.tv_action).setVisibility(View.GONE);
            findViewById(R.id.tv_action2).setVisibility(View.GONE);
        }

    }

    /**
     * Menus with empty text are left unbound. On click, func is sent through jsBridge with the
     * args as JSON, or an empty string when there are none; the response is only logged.
     */
    private void bindMenuButton(TextView tv, final BottomMenuH5Obj.Menu menu) {
        if (menu != null && !TextUtils.isEmpty(menu.text)){
            tv.setVisibility(View.VISIBLE);
            tv.setText(menu.text);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(menu.action != null && !TextUtils.isEmpty(menu.action.func)){
                        String callJArgs = "";
                        if(menu.action.args != null){
                            callJArgs = JsonUtil.toJson(menu.action.args, BottomMenuH5Obj.ActionArgs.class);
                        }
                        jsBridge.callJavascript(menu.action.func, callJArgs, new JsBridge.JsResponseListener() {
                            @Override
                            public void onJsResponse(WebView webView, String jsonString) {
                                Logger.logInfo("jsCallResponse", "______" + jsonString);
                            }
                        });
                    }
                }
            });
        }
    }



    @Override
    public void trackEvent(EventH5Obj h5Obj) {
        if (h5Obj != null && h5Obj.args != null && h5Obj.args.event_id != null){
            if (h5Obj.args.props !=null && !h5Obj.args.props.isEmpty()){
                List<String> property = new ArrayList<>();
                List<String> value = new ArrayList<>();
                for (Map.Entry<String, String> entry : h5Obj.args.props.entrySet()) {
                    if (entry != null){
                        property.add(entry.getKey());
                        value.add(entry.getValue());
                    }
                }
                Analytics.trackWithProps(this, h5Obj.args.event_id, property, value);
            }else {
                Analytics.track(this, h5Obj.args.event_id);
            }
        }
    }


    @Override
    public void shareWithoutCallback(ShareH5Obj h5Obj) {
        showShareWindow(h5Obj.args, null, null);
    }

    @Override
    public void onNavButtonClicked() {
        if (Logger.isEnabled()) {
            ToastUtil.showMessage(this, "点击 nav button 成功");
        }
    }

    @Override
    public void onBottomMenuItemClicked() {
        if (Logger.isEnabled()) {
            ToastUtil.showMessage(this, "点击底部菜单项 成功回调");
        }
    }

    /**
     * With share arguments, the title is defaulted, the image URL gets a scheme, and the title,
     * image, url and description fields are overwritten, so later windows opened without arguments
     * reuse them. Without arguments, the window is built from those fields, and the stored
     * description is set again if the window's differs.
     */
    private void showShareWindow(ShareH5Obj.Args shareArgs, String callbackId, List<BottomMenuH5Obj.Menu> items) {
        ShareWindow shareWindow;

        if(shareArgs != null){
            shareArgs.title = titleOrDefault(shareArgs.title);
            shareArgs.imageUrl = ensureHttpScheme(shareArgs.imageUrl);
            title = shareArgs.title;
            imageUrl = shareArgs.imageUrl;
            url = shareArgs.link;
            // save share params
            description = shareArgs.description;
            shareWindow = new ShareWindow(this, shareArgs.title, shareArgs.link, shareArgs.description, shareArgs.imageUrl, items);
        } else {
            shareWindow = new ShareWindow(this, title, url, description, imageUrl, items);
            if (!TextUtils.isEmpty(description)){
                if (TextUtils.isEmpty(shareWindow.getDescription()) || !description.equals(shareWindow.getDescription())){
                    shareWindow.setDescription(description);
                }
            }
        }

        // The callback id is attached only when it is non-empty.
        if (!TextUtils.isEmpty(callbackId)) {
            shareWindow.setCallbackId(this, callbackId);
        }

        shareWindow.setListener(this);

        shareWindow.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Stores the title for sharing; callers update the title view themselves.
     */
    private void setPageTitle(String webPageTitle) {
        title = webPageTitle;
    }

    @Override
    public void setPageDesc(String webPageDesc) {
        description = webPageDesc;
    }

    /**
     * An empty or null title falls back to the app_name string.
     */
    private String titleOrDefault(String title) {
        return TextUtils.isEmpty(title) ? this.getString(com.geetest.sdk.R.string.app_name) : title;
    }

    private String ensureHttpScheme(String url) {
        if (!TextUtils.isEmpty(url)){
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (TextUtils.isEmpty(scheme)){
                url = "http:" + url;
            }
        }
        return url;
    }

}
