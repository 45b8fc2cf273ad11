package com.belnezo.ecmall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

import java.util.Map;

/**
 * Stands in for the ECMall SDK's mall web view (the SDK is not in the tree and no registry serves
 * it): the mall's page bridge is added as "ecmall", and without the SDK's signing the user is not
 * signed in to the mall, so no authority URL is made.
 */
public class ECWebView extends WebView {
    private static final String BRIDGE_NAME = "ecmall";

    public ECWebView(Context context) {
        super(context);
    }

    /**
     * The signed mall URL for this user; "" as the mall's sign-in is not available.
     */
    public String a(String token, Map<String, Object> params, boolean debug) {
        return "";
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void a(d bridge) {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(bridge, BRIDGE_NAME);
    }

    /**
     * Reloads the page, e.g. after gold was spent.
     */
    public void b() {
        reload();
    }
}
