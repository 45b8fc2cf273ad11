package com.sybevik.jianshu.core.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AbsJsBridgeTest {

    static class Bridge extends AbsJsBridge {
        Bridge(Context context, WebView webView) {
            super(context, new Handler(Looper.getMainLooper()), null, webView);
        }

        @Override
        public JsCallNativeFunsRegister getJsCallNativeFunsRegister(Handler handler) {
            return new JsCallNativeFunsRegister(handler, this) {
                @Override
                public String jsCallNative(JsCallContract contract, String json) {
                    return "handled " + json;
                }
            };
        }
    }

    @Test
    public void pageCallsReachTheRegisterAndAnswersGoBackUnderTheirCallbackIds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        activity.setContentView(webView);
        webView.loadUrl("http://127.0.0.1/page");
        Bridge bridge = new Bridge(activity, webView);

        assertEquals("handled {\"func\":\"share\"}", bridge.handleMessageFromJS("{\"func\":\"share\"}"));

        bridge.executeJsCallbackByCallbackId("done", "7");
        String answer = shadowOf(webView).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:M.invoker.appCallbackHandler("));
        assertTrue(answer, answer.contains("\"callbackId\":\"7\"") && answer.contains("\"args\":\"done\""));

        final List<String> replies = new ArrayList<>();
        bridge.callJavascript("getContentHtml", new AbsJsBridge.INativeCallJsCallback() {
            @Override
            public void onResponse(WebView view, String json) {
                replies.add(json);
            }
        });
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("\"func\":\"getContentHtml\""));
        bridge.handleCallbackFromJS("{\"callbackId\":\"1\",\"args\":\"<p/>\"}");
        bridge.handleCallbackFromJS("{\"callbackId\":\"1\",\"args\":\"again\"}");
        assertEquals(1, replies.size());
    }
}
