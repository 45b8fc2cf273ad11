package com.sybevik.jianshu.common.view.safewebview;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * Puts SafeWebView's script objects into each page as it loads and carries their calls (which
 * arrive as prompt() messages) to the marked Java methods; the method's return value, if any,
 * goes back to the page as the prompt's result.
 */
public class SafeWebChromeClient extends WebChromeClient {

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (view instanceof SafeWebView && newProgress >= 25) {
            ((SafeWebView) view).injectBridge();
        }
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (!(view instanceof SafeWebView) || message == null || !message.startsWith(SafeWebView.PROMPT_PREFIX)) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        Object returned = call((SafeWebView) view, message.substring(SafeWebView.PROMPT_PREFIX.length()));
        result.confirm(returned == null ? "" : String.valueOf(returned));
        return true;
    }

    static Object call(SafeWebView view, String json) {
        try {
            JSONObject request = new JSONObject(json);
            Object target = view.getJSInterface(request.getString("obj"));
            if (target == null) {
                return null;
            }
            JSONArray args = request.optJSONArray("args");
            int count = args == null ? 0 : args.length();
            for (Method method : target.getClass().getDeclaredMethods()) {
                if (method.getName().equals(request.getString("func")) && SafeWebView.isJSInterface(method)
                        && method.getParameterTypes().length == count + 1) {
                    Object[] values = new Object[count + 1];
                    values[0] = view;
                    for (int i = 0; i < count; i++) {
                        values[i + 1] = args.isNull(i) ? null : args.get(i).toString();
                    }
                    method.setAccessible(true);
                    return method.invoke(target, values);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
