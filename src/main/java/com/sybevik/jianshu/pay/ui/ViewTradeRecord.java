package com.sybevik.jianshu.pay.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.activity.UserCenterActivity;
import com.sybevik.jianshu.entity.Pay;
import com.sybevik.jianshu.network.ApiErrorListener;
import com.sybevik.jianshu.network.ApiRequest;
import com.sybevik.jianshu.ui.articledetail.ArticleDetailActivity;
import com.sybevik.jianshu.util.ApiUrls;
import com.sybevik.jianshu.util.EditorSettings;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.ReadModeUtils;
import com.sybevik.jianshu.util.VolleyHelper;
import com.sybevik.jianshu.widget.dialogs.MyProgressDialog;
import com.google.gson.Gson;
import com.obrovan.haruki.R;
import com.obrovan.safewebview.JSInterface;
import com.obrovan.safewebview.SafeWebView;

/**
 * 简书钱包支出与收益记录的Activity
 */
public class ViewTradeRecord extends BaseActivity2 {
    private SafeWebView webView;
    private MyProgressDialog progressDialog;
    /**
     * Created while the activity is constructed on the main thread, so work posted to it runs
     * there.
     */
    private final Handler handler = new Handler();
    /**
     * Fixed in onCreate, so a theme change while this screen is open does not alter the read_mode
     * of later page requests.
     */
    private boolean isNightMode = false;

    public static void start(Context context) {
        Intent intent = new Intent(context, ViewTradeRecord.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_view_trade_record);

        isNightMode = EditorSettings.getReadModeTheme(this) == ReadModeUtils.Theme.NIGHT;

        webView = (SafeWebView) findViewById(R.id.browser);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Script must be enabled for the bridge to matter, since the page calls
        // WebViewJavascriptBridge.callHandler to ask for more records.
        webView.addJSInterface(new WebViewJavascriptBridge(), "WebViewJavascriptBridge");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Dismisses the dialog once a page has rendered, in addition to the dismissal when
                // the request completes.
                hideProgressDialog();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // User links are checked before note links. Returning true tells the WebView not
                // to load the URL because an activity was opened instead; false lets it load
                // normally.
                String id = extractUserId(url);
                if (!id.equals("")) {
                    UserCenterActivity.start(ViewTradeRecord.this, id);
                    return true;
                }
                id = extractNoteId(url);
                if (!id.equals("")) {
                    ArticleDetailActivity.start((Context) ViewTradeRecord.this, id, (String) null);
                    return true;
                }
                return false;
            }
        });

        progressDialog = new MyProgressDialog(this, false);

        // Loads page 1 with 15 records per page, with the progress dialog shown. Page 1 replaces
        // the content, while any other page is appended.
        loadTradeRecords(true, 1, 15);
    }

    private void loadTradeRecords(final boolean showProgressDialog, final int startPage, final int amountPerPage) {
        if (showProgressDialog){
            showProgressDialog();
        }

        String baseUrl = ApiUrls.PAY_BASE_URL;
        String tradeRecordUrl = buildTradeRecordUrl(baseUrl, startPage, amountPerPage, isNightMode);
        LogUtil.debug(this, "url " + tradeRecordUrl);
        RequestQueue queue = VolleyHelper.getRequestQueue(this);
        ApiRequest tradeRecordReqest = new ApiRequest(
                Request.Method.GET,
                tradeRecordUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // The page number alone decides between replacing and appending, so a
                        // bridge request for page 1 also replaces the whole document.
                        if (startPage == 1) {
                            showFirstPage(s);
                        } else {
                            appendPage(s);
                        }
                    }
                },
                new ApiErrorListener()
        );
        tradeRecordReqest.setRequestCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onComplete(boolean success) {
                // Only a load that showed the dialog hides it here; pages requested through the
                // bridge load without one.
                if (showProgressDialog){
                    hideProgressDialog();
                }
            }
        });
        tradeRecordReqest.setTag(hashCode());
        queue.add(tradeRecordReqest);
        queue.start();
    }

    /**
     * For page 2, count 15 and day mode this yields baseUrl +
     * "/wallet/transactions_page?page=2&count=15&read_mode=day", and appendCommonParams then adds
     * the shared parameters.
     */
    private String buildTradeRecordUrl(String baseUrl, int page, int count, boolean isNightMode) {
        StringBuilder builder = new StringBuilder(baseUrl);
        builder.append("/wallet/transactions_page?");

        builder.append("page=");
        builder.append(page);

        builder.append("&count=");
        builder.append(count);

        builder.append("&read_mode=");
        String readMode = isNightMode ? "night" : "day";
        builder.append(readMode);

        String res = builder.toString();
        res = ApiUrls.appendCommonParams(res);

        return res;
    }

    private void showFirstPage(String s) {
        try {
            Pay.TradeRecordResponse data = new Gson().fromJson(s, Pay.TradeRecordResponse.class);
            // Replaces the whole WebView document with the reply's html field. A parse failure is
            // logged and leaves the view as it was.
            webView.loadDataWithBaseURL(null, data.html, "text/html", "utf-8", null);
        } catch (Exception e) {
            LogUtil.error(this, KeyboardUtils.getStackTraceString(e));
        }
    }

    private void appendPage(String s) {
        try {
            Pay.TradeRecordResponse data = new Gson().fromJson(s, Pay.TradeRecordResponse.class);
            String html = data.html;
            // The HTML is placed inside a double-quoted JavaScript string in a javascript: URL, so
            // it must be escaped and its percent signs encoded first.
            html = escapeForJavascript(html).replace("\u2028", "\\u2028").replace("\u2029", "\\u2029")
                    .replace("%", "%25");
            // The escaped HTML becomes the single double-quoted argument of Maleskine.appendPage,
            // run as script in the currently loaded page.
            webView.loadUrl("javascript: Maleskine.appendPage(\"" + html + "\") ");
        } catch (Exception e) {
            LogUtil.debug(this, KeyboardUtils.getStackTraceString(e));
        }
    }

    /**
     * 转义双引号和单引号
     */
    private String escapeForJavascript(String s) {
        // Each \ becomes \\, line breaks become \n and \r, each " becomes \" and each ' becomes \'.
        // For example, a"b becomes a\"b.
        return s.replaceAll("\\\\", "\\\\\\\\").replaceAll("\n", "\\\\n").replaceAll("\r", "\\\\r")
                .replaceAll("\"", "\\\\\"").replaceAll("'", "\\\\'");
    }

    private void showProgressDialog() {
        // Checking isShowing avoids calling show on a dialog that is already visible.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgressDialog() {
        // Called both from onPageFinished and when a request completes, so it may run when the
        // dialog is already gone.
        progressDialog.dismiss();
    }

    /**
     * 提取用户页链接，的 用户id
     */
    private String extractUserId(String url) {
        String prefix = "jianshu://users/";
        int index = prefix.length();
        return extractIdAfterPrefix(prefix, url, index);
    }

    /**
     * 提取文章链接，的 文章id
     */
    private String extractNoteId(String url) {
        String prefix = "jianshu://notes/";
        int index = prefix.length();
        return extractIdAfterPrefix(prefix, url, index);
    }

    private String extractIdAfterPrefix(String prefix, String url, int startIndex) {
        if (url == null) {
            return "";
        }
        if (url.toLowerCase().startsWith(prefix)) {
            String id = url.substring(startIndex, url.length());
            return id;
        }
        return "";
    }


    private class WebViewJavascriptBridge {
        @JSInterface
        public void callHandler(WebView view, String method, final int startPage, final int amountPerPage) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadTradeRecords(false, startPage, amountPerPage);
                }
            });
        }
    }
}
