package com.sybevik.jianshu.ui.h5.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Sets up the WebView of an H5 screen and takes the page's camera requests: a file chooser that
 * asks for capture opens the camera, and its picture goes back to the page.
 */
public class H5WebHelper {

    private static final int REQUEST_CODE_CAPTURE = 2371;
    private static H5WebHelper instance;

    private ValueCallback<Uri[]> pendingCapture;

    public static synchronized H5WebHelper getInstance() {
        if (instance == null) {
            instance = new H5WebHelper();
        }
        return instance;
    }

    public void configureWebView(WebView webView, Activity activity) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    /**
     * @return true when the request was a camera capture and is handled here
     */
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, Activity activity,
                                     WebChromeClient.FileChooserParams params) {
        if (activity == null || params == null || !params.isCaptureEnabled()) {
            return false;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        pendingCapture = filePathCallback;
        activity.startActivityForResult(intent, REQUEST_CODE_CAPTURE);
        return true;
    }

    /**
     * @return true when the result is the camera's and was handed to the page
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_CAPTURE || pendingCapture == null) {
            return false;
        }
        Uri[] result = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            result = new Uri[]{data.getData()};
        }
        pendingCapture.onReceiveValue(result);
        pendingCapture = null;
        return true;
    }

    /**
     * The camera intent needs no runtime permission of the app, so there is nothing to resume.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
