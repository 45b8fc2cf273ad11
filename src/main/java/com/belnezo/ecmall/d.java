package com.belnezo.ecmall;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * The bridge the mall page calls: it passes the page's gold-task events to the listener the
 * activity sets, on the activity's main thread.
 */
public class d {
    private final Activity activity;
    private e listener;

    public d(Activity activity) {
        this.activity = activity;
    }

    public void a(e listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void consumeSuccess() {
        run(() -> listener.consumeSuccess());
    }

    @JavascriptInterface
    public void earnGold() {
        run(() -> listener.earnGold());
    }

    @JavascriptInterface
    public void fail(int type) {
        run(() -> listener.fail(type));
    }

    @JavascriptInterface
    public void goBack() {
        run(() -> listener.goBack());
    }

    private void run(Runnable r) {
        if (listener != null && activity != null) {
            activity.runOnUiThread(r);
        }
    }
}
