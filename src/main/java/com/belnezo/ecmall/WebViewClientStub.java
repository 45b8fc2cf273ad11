/*
 * Extends the platform WebViewClient with overrides for page-load, error, security, input and
 * request-interception callbacks. Each body is `throw null`, so any call raises
 * NullPointerException. Because none returns normally, a WebView using this client never gets a
 * navigation decision, an intercepted response or an error-handling result from it. No state is
 * shared and no call order matters.
 */
package com.belnezo.ecmall;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;

public class WebViewClientStub extends WebViewClient {
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        throw null;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        throw null;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        throw null;
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        throw null;
    }

    /**
     * Both shouldOverrideUrlLoading overloads throw, so neither the request-based form nor the
     * deprecated String form yields a true or false decision.
     */
    @RequiresApi(api = 21)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        throw null;
    }

    @Deprecated
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        throw null;
    }

    @Deprecated
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        throw null;
    }

    @RequiresApi(api = 23)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        throw null;
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        throw null;
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        throw null;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        throw null;
    }

    /**
     * The SslErrorHandler is neither proceeded nor cancelled, since the throw comes before handler
     * is used.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        throw null;
    }

    @RequiresApi(api = 21)
    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        throw null;
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        throw null;
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        throw null;
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        throw null;
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        throw null;
    }

    /**
     * Throws rather than returning a WebResourceResponse, so there is no null result that would
     * let the WebView load the request itself.
     */
    @RequiresApi(api = 21)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        throw null;
    }

    @Deprecated
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        throw null;
    }

    /**
     * Declared to report whether the loss of the render process was handled, but the throw means
     * no boolean is ever returned.
     */
    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        throw null;
    }

    /**
     * RequiresApi(27) only guides lint; the SafeBrowsingResponse callback gets no choice because
     * the body throws first.
     */
    @RequiresApi(api = 27)
    @Override
    public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse callback) {
        throw null;
    }

    @Deprecated
    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        throw null;
    }
    
}
