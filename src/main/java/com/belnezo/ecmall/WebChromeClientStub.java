/*
 * Extends the platform WebChromeClient and overrides its callbacks, but each override's body is
 * `throw null`. Java turns that statement into a NullPointerException at the throw. A WebView
 * given this client would therefore fail on the first callback the browser engine delivers, such
 * as a progress update or a page title. The methods share no state and need no call order. Because
 * even the deprecated variants carry @Override, the class compiles only against an SDK that still
 * declares them.
 */
package com.belnezo.ecmall;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;

public class WebChromeClientStub extends WebChromeClient {

    /**
     * RequiresApi(21) lets lint flag callers on older API levels; the body throws
     * NullPointerException whatever the level.
     */
    @Override
    @RequiresApi(api = 21)
    public void onPermissionRequest(PermissionRequest request) {
        throw null;
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        throw null;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        throw null;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        throw null;
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        throw null;
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        throw null;
    }

    @Override
    @Deprecated
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        throw null;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        throw null;
    }

    @Override
    public void onHideCustomView() {
        throw null;
    }

    /**
     * Declared to return boolean, but control never reaches a return, so the caller gets the
     * exception instead of true or false.
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        throw null;
    }

    @Override
    public void onRequestFocus(WebView view) {
        throw null;
    }

    @Override
    public void onCloseWindow(WebView window) {
        throw null;
    }

    /**
     * The JsResult is never confirmed or cancelled, because the throw happens before result is
     * used.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        throw null;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        throw null;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        throw null;
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        throw null;
    }

    @Override
    @Deprecated
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        throw null;
    }

    @Override
    @Deprecated
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
        throw null;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        throw null;
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        throw null;
    }

    @Override
    @Deprecated
    public boolean onJsTimeout() {
        throw null;
    }

    @Override
    @Deprecated
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        throw null;
    }

    /**
     * Both console-message overloads throw, so neither the three-argument form nor the
     * ConsoleMessage form can serve as a fallback.
     */
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        throw null;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        throw null;
    }

    @Override
    public View getVideoLoadingProgressView() {
        throw null;
    }

    @Override
    public void getVisitedHistory(ValueCallback<String[]> callback) {
        throw null;
    }

    /**
     * Throws before filePathCallback is touched, so the ValueCallback never receives a value.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        throw null;
    }
    
}
