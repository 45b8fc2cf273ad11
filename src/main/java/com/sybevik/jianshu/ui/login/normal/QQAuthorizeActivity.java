/*
 * Runs QQ's OAuth token flow in an embedded WebView and returns the app's logged-in user to the
 * caller. start() builds the authorize URL into a static field and launches the activity for a
 * result. onCreate loads that URL. The WebViewClient intercepts the redirect to the callback URL,
 * pulls the access token out of it and asks QQ's "me" endpoint for the openid. The openid and
 * token then go to QQLoginService. A successful login finishes with RESULT_OK, and a failure at
 * any stage shows a toast and finishes.
 */
package com.sybevik.jianshu.ui.login.normal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sybevik.jianshu.base.BaseActivity;
import com.sybevik.jianshu.common.util.DraftUtil;
import com.sybevik.jianshu.common.util.ToastUtil;
import com.sybevik.jianshu.core.http.models.QQOpenIdResponse;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.ui.login.normal.contract.QQLoginApi;
import com.sybevik.jianshu.ui.login.normal.service.QQLoginService;
import com.sybevik.jianshu.util.JsonUtil;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.Analytics;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class QQAuthorizeActivity extends BaseActivity {
    private WebView webView;
    /**
     * Set by handleRedirect and read again in the openid response callback, instead of being
     * passed along to it.
     */
    private String accessToken;

    /**
     * Written by start() before launch and read by initWebView. An activity launched some other
     * way loads whatever value is left here.
     */
    public static String authorizeUrl;

    public static void start(Activity context) {
        final String CALLBACK_URL = "http://www.redirect.example";
        String url = "";
        try {
            // The callback URL is percent-encoded for the redirect_uri parameter. The redirect
            // comes back in the unencoded form, which AuthWebViewClient matches with startsWith.
            String callBackUrl = URLEncoder.encode(CALLBACK_URL, "utf-8");
            // response_type=token asks QQ to return the token directly in the redirect URL, so no
            // separate code exchange is made.
            url = "https://graph.qq.com/oauth2.0/authorize?response_type=token&display=mobile&client_id=[YOUR_APPID]&redirect_uri=[YOUR_REDIRECT_URI]&scope=[THE_SCOPE]";
            url = url.replace("[YOUR_APPID]", "YOUR_QQ_APP_ID");
            url = url.replace("[YOUR_REDIRECT_URI]", callBackUrl);
            url = url.replace("[THE_SCOPE]", "get_user_info");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        authorizeUrl = url;

        // 此 Intent 设置了标志但并未被使用，实际启动的是下面新建的 Intent
        new Intent(context, QQAuthorizeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // The calling activity sees request code 2001 in its onActivityResult.
        context.startActivityForResult(new Intent(context, QQAuthorizeActivity.class), 2001);
    }

    private QQLoginCallback loginCallback = new QQLoginCallback();

    /**
     * Bridges the two asynchronous stages. The openid lookup reports through onAuthSuccess or
     * onAuthFailure, and onAuthSuccess then starts the app login. That login's result decides
     * whether the activity finishes with a user or with a failure toast.
     */
    private class QQLoginCallback implements QQLoginApi.AuthCallback {

        private void showLoginFailure() {
            ToastUtil.show(QQAuthorizeActivity.this, getString(R.string.login_authorization_fail));
            if (!QQAuthorizeActivity.this.isFinishing()) finish();
        }

        @Override
        public void onAuthSuccess(String openid, String access_token) {
            QQLoginApi.LoginCallback loginCallback = new QQLoginApi.LoginCallback() {
                @Override
                public void onSuccess(UserRB user) {
                    // is_newly_registered decides whether analytics records a registration or a
                    // login.
                    if (user.is_newly_registered) {
                        Analytics.onRegisterSuccess(QQAuthorizeActivity.this, "QQ");
                    } else {
                        Analytics.onLoginSuccess(QQAuthorizeActivity.this, "QQ");
                    }
                    DraftUtil.record(QQAuthorizeActivity.this, "QQ");
                    if (!QQAuthorizeActivity.this.isFinishing()) {
                        QQAuthorizeActivity.this.finishWithUser(user);
                    }
                }

                @Override
                public void onFailure() {
                    showLoginFailure();
                }
            };

            QQLoginService.INSTANCE.login(QQAuthorizeActivity.this, 0, openid, access_token, null, loginCallback);
        }

        @Override
        public void onAuthFailure() {
            showLoginFailure();
        }

        @Override
        public void onAuthCancel() {
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qq_login_author);

        TextView title = (TextView) this.findViewById(R.id.toolbar_tv);
        title.setText(getString(R.string.login_authorization));

        initWebView();

        findViewById(R.id.iv_nav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QQAuthorizeActivity.this.onBackPressed();
            }
        });
    }

    /**
     * WebView初始化：设置跟QQ（Tencent无关）
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView = (WebView) findViewById(R.id.webview);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new AuthWebViewClient());

        webView.loadUrl(authorizeUrl);
        webView.requestFocus();
    }

    private void handleRedirect(String url) throws IOException {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // For example, "<callback>/?#access_token=ABC&expires_in=N" becomes
        // "<callback>/=access_token=ABC=expires_in=N" after both replacements. Splitting that on
        // "=" gives ["<callback>/", "access_token", "ABC", ...], so index 2 holds the token. This
        // works only while the token is the first parameter and the callback URL itself contains
        // no "=".
        String[] strings = url.replace("?#", "=").replace("&", "=").split("=");
        accessToken = strings[2];
        // An empty token is reported as an auth failure without making any request.
        if (!TextUtils.isEmpty(accessToken)) {
            fetchOpenId(accessToken);
        } else {
            loginCallback.onAuthFailure();
        }
    }

    /**
     * 处理解析access_token 之后的 返回值
     *
     * @param access_token 用于区分、标记和使用凭证的令牌
     */
    private void fetchOpenId(final String access_token) {
        // The "me" endpoint returns the openid that belongs to the token. Because the call is
        // enqueued on OkHttp, the callbacks below run on OkHttp's thread and not the main thread.
        String url = "https://graph.qq.com/oauth2.0/me?access_token=[YOUR_ACCESS_TOKEN]";
        url = url.replace("[YOUR_ACCESS_TOKEN]", access_token);
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        url = uriBuilder.build().toString();
        final Request request = new Request.Builder().url(url).get().build();
        OkHttpClient okOkHttpClient = new OkHttpClient();
        Call call = okOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                loginCallback.onAuthFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody res = response.body();
                String jsonString = new String(res.bytes(), "utf-8");
                // Everything outside the span from the first "{" to the first "}" is dropped
                // before parsing. This assumes the JSON object contains no nested braces.
                int start = jsonString.indexOf("{");
                int end = jsonString.indexOf("}") + 1;
                String json = jsonString.substring(start, end);
                QQOpenIdResponse qqOpenIdResponse = JsonUtil.fromJson(json, QQOpenIdResponse.class);
                // Success requires a non-empty client_id in the parsed object. The openid is then
                // passed on together with the token that handleRedirect stored.
                if (qqOpenIdResponse != null && !TextUtils.isEmpty(qqOpenIdResponse.client_id)) {
                    loginCallback.onAuthSuccess(qqOpenIdResponse.openid, accessToken);
                } else {
                    loginCallback.onAuthFailure();
                }
            }
        });
    }

    /**
     * 新建的 WebViewClient。主要是为了截取跳转，
     * 然后根据跳转的 url 内容判断是否成功登录
     */
    private class AuthWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for callback URLs stops the WebView from navigating to the redirect
            // target. All other URLs fall through to the default handling.
            boolean handled = true;
            final String CALLBACK_URL = "http://www.redirect.example";
            if (url.startsWith(CALLBACK_URL)) {
                try {
                    handleRedirect(url);
                } catch (Exception e) {
                    e.printStackTrace();
                    loginCallback.onAuthFailure();
                }
            } else {
                handled = super.shouldOverrideUrlLoading(view, url);
            }
            return handled;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!QQAuthorizeActivity.this.isFinishing()) {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!QQAuthorizeActivity.this.isFinishing()) {
                // Makes the WebView visible after each page finishes loading, unless the activity
                // is already finishing.
                webView.setVisibility(View.VISIBLE);
            }
        }
    }

    protected boolean isBaseFeatureEnabled() {
        return false;
    }

    private void finishWithUser(UserRB user) {
        Intent intent = new Intent();
        // The caller reads the logged-in UserRB back from this extra.
        intent.putExtra("qq_authority_intent", user);
        setResult(RESULT_OK, intent);
        finish();
    }
}
