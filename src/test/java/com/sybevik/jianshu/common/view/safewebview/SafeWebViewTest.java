package com.sybevik.jianshu.common.view.safewebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SafeWebViewTest {

    public static class MetaBridge {
        String desc;

        @JSInterface
        public String readMeta(WebView view, String meta) {
            desc = meta;
            return "ok";
        }

        public void hidden(WebView view) {
            desc = "reached";
        }
    }

    @Test
    public void pageCallsReachOnlyTheMarkedMethods() {
        SafeWebView webView = new SafeWebView(RuntimeEnvironment.getApplication());
        MetaBridge bridge = new MetaBridge();
        webView.addJSInterface(bridge, "readMetaInfoListener");

        assertTrue(webView.bridgeScript().contains("window.readMetaInfoListener={readMeta:function()"));
        Object returned = SafeWebChromeClient.call(webView, "{\"obj\":\"readMetaInfoListener\",\"func\":\"readMeta\",\"args\":[\"春树\"]}");
        assertEquals("ok", returned);
        assertEquals("春树", bridge.desc);

        assertNull(SafeWebChromeClient.call(webView, "{\"obj\":\"readMetaInfoListener\",\"func\":\"hidden\",\"args\":[]}"));
        assertEquals("春树", bridge.desc);
    }
}
