/*
 * Shows a web page inside the app and sends in-app links to native screens. start packs the URL
 * and an optional read-source into the intent; onCreate reads them, sets up the toolbar and the
 * WebView, then loads the URL. The WebViewClient passes links the link parser recognises to
 * handleUri, which opens user, collection, notebook or article screens. Other http(s) URLs load in
 * place, and anything else is swallowed. After each page finishes, a small script is injected and
 * run; it reads the page's description meta tag and calls back into MetaReader. That description
 * and the received title feed the share window, which is built lazily. onDestroy detaches and
 * destroys the WebView.
 */
package com.sybevik.jianshu.inner_browser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.activity.UserCenterActivity;
import com.sybevik.jianshu.notebook.NotebookActivity;
import com.sybevik.jianshu.sharing.window.WebPageShareWindow;
import com.sybevik.jianshu.ui.articledetail.ArticleDetailActivity;
import com.sybevik.jianshu.ui.articledetail.popup.BrowserPopupMenu;
import com.sybevik.jianshu.ui.specialsubject.CollectionActivity;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.util.UrlOpener;
import com.obrovan.haruki.R;
import com.obrovan.safewebview.JSInterface;
import com.obrovan.safewebview.SafeWebChromeClient;
import com.obrovan.safewebview.SafeWebView;

public class BrowserActivity extends BaseActivity2 {
    private static final String TAG = BrowserActivity.class.getSimpleName();

    private SafeWebView webView;
    private WebPageShareWindow shareWindow;
    private String webPageTitle;
    private String webPageDesc;
    private TextView titleView;
    private ImageView navButton;
    private String startUrl;
    /**
     * Optional tag passed to the article screen as the place reading started; when it is absent,
     * TAG is passed instead.
     */
    private String readFromSource;
    /**
     * Fades between 30% and full opacity; duration and fill-after are set in initViews.
     */
    private AlphaAnimation showAnimation = new AlphaAnimation(0.3f, 1f);
    private AlphaAnimation hideAnimation = new AlphaAnimation(1f, 0.3f);

    /**
     * Overload with no read-source, so that extra is left out of the intent.
     */
    public static void start(Context context, String url) {
        BrowserActivity.start(context, url, null);
    }

    public static void start(Context context, String url, String readFromSource) {
        Intent intent = new Intent();
        intent.setClass(context, BrowserActivity.class);
        intent.putExtra("key_data", url);
        // A null or empty source is not put in the intent, so getStringExtra later returns null
        // for it.
        if (!TextUtils.isEmpty(readFromSource)) {
            intent.putExtra("read_note_from", readFromSource);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_browser);

        // Extras must be read before initViews, because initWebView loads startUrl and the menu
        // and share actions rely on it.
        readIntentExtras();
        initViews();
    }

    private void readIntentExtras() {
        // read intent extras
        startUrl = getIntent().getStringExtra("key_data");
        readFromSource = getIntent().getStringExtra("read_note_from");
        if (LogUtil.isDebug()) LogUtil.d(this, "startUrl " + startUrl);
    }

    @Override
    protected void initViews() {
        super.initViews();
        initToolbar();
        initWebView();

        showAnimation.setDuration(100);
        showAnimation.setFillAfter(true);
        hideAnimation.setDuration(100);
        hideAnimation.setFillAfter(true);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.toolbar_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the "more" item is consumed; other ids return false so they can be handled
                // elsewhere.
                boolean handled = false;
                switch (item.getItemId()) {
                    case R.id.menu_more:
                        handled = true;
                        showMorePopupMenu();
                        break;
                }
                return handled;
            }
        });

        titleView = (TextView) findViewById(R.id.toolbar_tv);
        navButton = (ImageView) findViewById(R.id.iv_nav);
        navButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    finish();
                }
            }
        });
    }

    /**
     * A new popup is built on each tap; copy and open act on startUrl, the first URL loaded, not
     * on the page currently shown.
     */
    private void showMorePopupMenu() {
        BrowserPopupMenu popupMenu = new BrowserPopupMenu(this);
        popupMenu.setMenuId(R.id.menu_more);
        popupMenu.setMenuActionListener(new BrowserPopupMenu.MenuActionListener() {
            @Override
            public void onCopyLink() {
                KeyboardUtils.copyText(startUrl, BrowserActivity.this);
                ToastUtil.show(BrowserActivity.this, R.string.copy_to_clipboard, 1);
            }

            @Override
            public void onOpenInBrowser() {
                // 该发送给外部浏览器
                UrlOpener.open(BrowserActivity.this, startUrl);
            }

            @Override
            public void onShare() {
                showShareWindow();
            }

            @Override
            public void onReload() {
                if (webView != null) {
                    webView.reload();
                }
            }
        });
        popupMenu.show(R.id.menu_more);
    }

    private void initWebView() {
        webView = (SafeWebView) findViewById(R.id.web_browser);
        WebSettings set = webView.getSettings();

        // Appends the app's suffix to the default user agent instead of replacing it.
        set.setUserAgentString(set.getUserAgentString() + JSMainApplication.userAgentSuffix);
        // JavaScript is required for the injected meta-reading script and the readMetaInfo call.
        set.setJavaScriptEnabled(true);
        set.setUseWideViewPort(true);
        set.setLoadWithOverviewMode(true);
        set.setSupportZoom(true);
        set.setBuiltInZoomControls(true);
        set.setDisplayZoomControls(false);
        set.setDomStorageEnabled(true);

        // Registers MetaReader under readMetaInfoListener, the name the injected script calls
        // through window; the two names must match.
        webView.addJSInterface(new MetaReader(), "readMetaInfoListener");
        // This first injection runs before any page has loaded; onPageFinished injects again
        // because each new page starts without the function.
        injectReadMetaScript(webView);

        // Downloads are not handled in the WebView: the user sees a toast and the URL is handed to
        // UrlOpener.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                ToastUtil.show(BrowserActivity.this, R.string.jump_to_browser_download, -1);
                // start external browser
                UrlOpener.open(BrowserActivity.this, url);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Defaults to true, so a URL that is neither a recognised link nor http(s), such
                // as a custom scheme, is swallowed without loading.
                boolean handled = true;
                if (LogUtil.isDebug()) LogUtil.d(TAG, "shouldOverrideUrlLoading url " + url);

                // Recognised links never load in the WebView; they go to native screens, and if
                // parsing yields nothing, nothing happens.
                if (JianshuLinkParser.isJianshuLink(url)) {
                    Uri uri = Uri.parse(url);
                    handleUri(uri);
                } else if (URLUtil.isNetworkUrl(url)) {
                    // Returning false lets the WebView load ordinary http(s) pages itself.
                    handled = false;
                }

                return handled;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (LogUtil.isDebug()) LogUtil.d(TAG, "onPageFinished with url " + url);
                // The script is injected before the call because the finished page has no
                // readMetaInfo of its own; the call then reports the description through
                // MetaReader.
                injectReadMetaScript(view);
                view.loadUrl("javascript:readMetaInfo()");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Placeholder title until onReceivedTitle delivers the page's own.
                titleView.setText(R.string.loading);
            }
        });

        webView.setWebChromeClient(new SafeWebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (LogUtil.isDebug()) LogUtil.d(TAG, "receiveTitle " + title);
                // Kept for the share window; a window that is already built keeps the title it was
                // created with.
                setWebPageTitle(title);

                titleView.setText(title);
            }
        });

        // When the intent carried no URL, nothing is loaded and the page stays blank.
        if (startUrl != null) {
            webView.loadUrl(startUrl);
        }
    }

    private void injectReadMetaScript(WebView webView) {
        String js = getReadMetaJs();
        if (webView != null) {
            webView.loadUrl("javascript:" + js);
        }
    }


    private void handleUri(Uri uri) {
        // A null result means the link was not understood, and it is ignored.
        JianshuLinkParser.UrlPathPair<String, String> pathPair = JianshuLinkParser.parse(uri);
        if (pathPair != null) {
            String pathId = pathPair.getFirst();
            String pathValue = pathPair.getSecond();
            openLinkTarget(pathId, pathValue);
        }
    }

    /**
     * hostType picks the screen and targetType is passed to it; for example ("p", x) opens the
     * article screen with x, while null or unmatched kinds do nothing.
     */
    private void openLinkTarget(String hostType, String targetType) {
        if (hostType != null) {
            if (hostType.equals("users")) {
                // 用户
                UserCenterActivity.start(this, targetType);
            } else if (hostType.equals("collections") || hostType.equals("collection")) {
                // 专题
                CollectionActivity.start(this, targetType);
            } else if (hostType.equals("notebooks")) {
                // 文集
                NotebookActivity.startById(this, targetType);
            } else if (hostType.equals("notes") || hostType.equals("p")) {
                // Article opens are tagged with the caller's source, falling back to this
                // activity's simple name.
                if (!TextUtils.isEmpty(readFromSource)) {
                    ArticleDetailActivity.start((Context) this, targetType, readFromSource);
                } else {
                    ArticleDetailActivity.start((Context) this, targetType, TAG);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; the WebView is taken out of its parent and its children are
        // removed before destroy is called.
        releaseWebView();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's history and leaves the activity only when there is no
        // earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void releaseWebView() {
        if (webView != null) {
            ViewGroup parent;
            parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
    }

    private void showShareWindow() {
        WebPageShareWindow shareWindow = getShareWindow();
        if (shareWindow != null) {
            shareWindow.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
        }
    }


    /**
     * Created once, and only after a title has arrived and startUrl is set; until then it returns
     * null and showShareWindow does nothing.
     */
    private WebPageShareWindow getShareWindow() {
        if (shareWindow == null) {
            if (webPageTitle != null && startUrl != null) {
                shareWindow = new WebPageShareWindow(BrowserActivity.this, webPageTitle, startUrl, webPageDesc);
            }
        }

        // On each call, a newer non-null description replaces the stored one, since the meta
        // script may report after the window was built.
        if (shareWindow != null && webPageDesc != null && !webPageDesc.equals(shareWindow.getDescription())) {
            shareWindow.setDescription(webPageDesc);
        }

        return shareWindow;
    }

    private void setWebPageTitle(String title) {
        webPageTitle = title;
    }

    private void setWebPageDesc(String desc) {
        this.webPageDesc = desc;
    }

    private String getReadMetaJs() {
        // The script scans meta tags for name="description", stops at the first match and passes
        // its content, or '' if none is found, to the MetaReader bridge.
        return "function readMetaInfo() { \n"
                + "\tvar desc = ''; \n"
                + "\tvar metas = document.getElementsByTagName('meta'); \n"
                + "\tfor (var i=0; i < metas.length; i++) { \n"
                + "   \tif (metas[i].getAttribute(\"name\") == \"description\") { \n"
                + "      \t\tdesc = metas[i].getAttribute(\"content\"); break; \n"
                + "   \t} \n"
                + "\t} \n"
                + "\twindow.readMetaInfoListener.readMeta(desc);\n"
                + "}";
    }

    /**
     * Bridge object exposed to page JavaScript under the name registered in initWebView.
     */
    private class MetaReader {
        @JSInterface
        public void readMeta(WebView view, String desc) {
            if (LogUtil.isDebug()) LogUtil.d(TAG, "readMeta " + desc);
            // Each page report overwrites the previous description, even with an empty string.
            setWebPageDesc(desc);
        }
    }
}
