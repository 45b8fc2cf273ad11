/*
 * Shows the wallet's transaction history in a web view by fetching server-rendered HTML one page
 * at a time from a signed URL. onCreate sets up the web view and then requests page 1, which
 * replaces the whole document. The page's own script asks for later pages through the bridge
 * object, and those calls are posted to the handler. Their HTML is escaped and passed to a
 * JavaScript function that appends it. Link taps are intercepted: user and note links open native
 * screens, the download link opens through LinkUtil, and any other URL is dropped.
 */
package com.sybevik.jianshu.ui.articledetail.reward.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.base.BaseActivity;
import com.sybevik.jianshu.base.request.DefaultErrorListener;
import com.sybevik.jianshu.base.request.JianshuRequest;
import com.sybevik.jianshu.common.util.DensityUtil;
import com.sybevik.jianshu.common.view.safewebview.JSInterface;
import com.sybevik.jianshu.common.view.safewebview.SafeWebView;
import com.sybevik.jianshu.common.widget.dialog.LoadingDialog;
import com.sybevik.jianshu.core.http.config.ApiUrls;
import com.sybevik.jianshu.core.http.models.Pay;
import com.sybevik.jianshu.ui.articleV2.launcher.ArticleLauncher;
import com.sybevik.jianshu.ui.user.userinfo.UserCenterActivity;
import com.sybevik.jianshu.util.LinkUtil;
import com.sybevik.jianshu.util.StringCrypto;
import com.sybevik.jianshu.util.VolleyUtil;
import com.google.gson.Gson;
import com.obrovan.haruki.R;

import jianshu.foundation.util.Logger;
import jianshu.foundation.util.Preferences;
import jianshu.foundation.util.Theme;

public class ViewTradeRecord extends BaseActivity {

    private SafeWebView webView;

    private LoadingDialog progressDialog;
    /**
     * Created with the no-argument constructor while the activity is built, so it posts to the
     * looper of the thread that constructs the activity; bridge calls are relayed through it so
     * that loadTradeRecords runs there.
     */
    private final Handler handler = new Handler();
    /**
     * Read once in onCreate and sent as read_mode on every page request, so later pages keep the
     * theme of the first.
     */
    private boolean nightMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTitlebar(R.layout.activity_view_trade_record);
        nightMode = Preferences.getReadMode(this) == Theme.Mode.NIGHT;
        webView = (SafeWebView) findViewById(R.id.browser);
        // Appends the app's suffix to the default user agent instead of replacing it.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + JSMainApplication.CUSTOM_UA);
        webView.getSettings().setJavaScriptEnabled(true);
        // The page script reaches the bridge under this exact name, so renaming it breaks
        // pagination.
        webView.addJSInterface(new WebViewJavascriptBridge(), "WebViewJavascriptBridge");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                hideProgressDialog();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String resultId = extractUserId(url);
                if (!resultId.equals("")) {
                    UserCenterActivity.open(ViewTradeRecord.this, resultId);
                } else {
                    resultId = extractNoteId(url);
                    if (!resultId.equals("")) {
                        ArticleLauncher.open((Context) ViewTradeRecord.this, resultId, (String) null);
                    } else {
                        // Only these two exact download URLs are opened; any other unmatched URL
                        // is swallowed without effect.
                        if (url != null && (url.equals("http://www.writing-app.example/apps/download") || url.equals("https://www.writing-app.example/apps/download"))) {
                            LinkUtil.open(ViewTradeRecord.this, url);
                        }
                    }
                }
                return true;
            }
        });
        progressDialog = new LoadingDialog(this, false);
        // The first load asks for page 1 with 15 rows and is the only call that shows the loading
        // dialog.
        loadTradeRecords(true, 1, 15);
    }

    /**
     * showLoading governs both showing and hiding the dialog, so page requests coming from the
     * bridge (passed false) never touch it. startPage decides whether the response replaces or
     * extends the document.
     */
    private void loadTradeRecords(final boolean showLoading, final int startPage, final int amountPerPage) {

        if (showLoading) {
            showProgressDialog();
        }

        String url = buildUrl(ApiUrls.BASE_URL, startPage, amountPerPage, nightMode);
        Logger.d(this, "url " + url);
        RequestQueue requestQueue = VolleyUtil.getQueue(this);
        JianshuRequest request = new JianshuRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A bridge request for page 1 also replaces the whole document rather than
                        // appending.
                        if (startPage == 1) {
                            renderFirstPage(response);
                        } else {
                            appendPage(response);
                        }
                    }
                },
                new DefaultErrorListener()
        );
        // Runs after success or failure, so the dialog does not stay up when the request fails.
        request.setCallback(new JianshuRequest.Callback() {
            @Override
            public void onFinished(boolean isSuccess) {
                if (showLoading) {
                    hideProgressDialog();
                }
            }
        });
        // Tagging with this activity's hash code lets its requests be cancelled together by that
        // tag.
        request.setTag(hashCode());
        requestQueue.add(request);
        requestQueue.start();
    }

    /**
     * For page 2, count 15 in day mode this builds BASE_URL +
     * "/wallet/transactions_page?page=2&count=15&read_mode=day"; the string returned by
     * StringCrypto.sign is what gets requested.
     */
    private String buildUrl(String baseUrl, int page, int count, boolean isNightMode) {
        StringBuilder result = new StringBuilder(baseUrl);
        result.append("/wallet/transactions_page?");
        result.append("page=");
        result.append(page);
        result.append("&count=");
        result.append(count);
        result.append("&read_mode=");
        result.append(isNightMode ? "night" : "day");
        return StringCrypto.sign(result.toString());
    }

    private void renderFirstPage(String response) {
        try {
            Pay.TradeRecordResponse data = new Gson().fromJson(response, Pay.TradeRecordResponse.class);
            // With a null base URL the HTML is loaded as UTF-8 data, and onPageFinished then hides
            // the dialog a second time.
            webView.loadDataWithBaseURL(null, data.html, "text/html", "utf-8", null);
        } catch (Exception e) {
            // A malformed response is only logged, and the web view keeps whatever it showed
            // before.
            Logger.e(this, DensityUtil.getErrorMessage(e));
        }
    }

    private void appendPage(String response) {
        try {
            Pay.TradeRecordResponse data = new Gson().fromJson(response, Pay.TradeRecordResponse.class);
            // The HTML is placed inside a double-quoted JavaScript string literal in a javascript:
            // URL, so its backslashes, quotes and line breaks must be escaped and its percent signs
            // encoded first.
            String html = escapeQuotes(data.html.replace("\\", "\\\\"))
                    .replace("\r", "\\r").replace("\n", "\\n")
                    .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029")
                    .replace("%", "%25");
            // Relies on the first page defining Maleskine.appendPage; if it does not, appended
            // pages are silently lost.
            webView.loadUrl("javascript: Maleskine.appendPage(\"" + html + "\") ");
        } catch (Exception e) {
            Logger.d(this, DensityUtil.getErrorMessage(e));
        }
    }

    /**
     * 转义双引号和单引号，以便拼入 JavaScript 字符串。
     */
    private String escapeQuotes(String rawContent) {
        // The replacement string is a regex replacement, so it yields a backslash before each
        // quote; He said "hi" becomes He said \"hi\".
        return rawContent.replaceAll("\"", "\\\\\"") .replaceAll("'", "\\\\'");
    }

    private void showProgressDialog() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgressDialog() {
        // Dismissed unconditionally, because it is reached from both the page-finished callback
        // and the request callback.
        progressDialog.dismiss();
    }

    private class WebViewJavascriptBridge {

        @JSInterface
        public void callHandler(WebView webView, String param, final int startPage,
                                final int amountPerPage) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    loadTradeRecords(false, startPage, amountPerPage);
                }
            });
        }
    }

    //users
    private String extractUserId(String url) {
        String userUrlPrefix = "writingapp://users/";
        int startIndex = userUrlPrefix.length();
        return extractIdAfterPrefix(userUrlPrefix, url, startIndex);
    }

    //notes
    private String extractNoteId(String url) {
        String noteUrlPrefix = "writingapp://notes/";
        int startIndex = noteUrlPrefix.length();
        return extractIdAfterPrefix(noteUrlPrefix, url, startIndex);
    }

    private String extractIdAfterPrefix(String filterUrl, String fullUrl, int startIndex) {
        return fullUrl != null && fullUrl.toLowerCase().startsWith(filterUrl) ? fullUrl.substring(startIndex, fullUrl.length()) : "";
    }
}
