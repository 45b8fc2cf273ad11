package com.sybevik.jianshu.common.view.safewebview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A WebView whose Java objects reach the page without addJavascriptInterface: for each object
 * given to addJSInterface, a script object of the same name is put into the page; calling one of
 * its methods goes through prompt() to SafeWebChromeClient, which calls the object's
 * {@link JSInterface} method of that name. Only methods so marked are reachable.
 */
public class SafeWebView extends AbsSafeWebView {

    static final String PROMPT_PREFIX = "SafeWebView:";

    private final Map<String, Object> jsInterfaces = new LinkedHashMap<>();

    public SafeWebView(Context context) {
        super(context);
    }

    public SafeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initExtraWebViewParams(WebSettings settings) {
    }

    public void addJSInterface(Object object, String name) {
        jsInterfaces.put(name, object);
    }

    public void addJSInterface(Object object, String name, int priority) {
        addJSInterface(object, name);
    }

    Object getJSInterface(String name) {
        return jsInterfaces.get(name);
    }

    static boolean isJSInterface(Method method) {
        for (Annotation a : method.getAnnotations()) {
            if ("JSInterface".equals(a.annotationType().getSimpleName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The script that defines window.NAME with one forwarding function per marked method
     */
    String bridgeScript() {
        StringBuilder js = new StringBuilder();
        for (Map.Entry<String, Object> entry : jsInterfaces.entrySet()) {
            String name = entry.getKey();
            js.append("if(!window.").append(name).append("){window.").append(name).append("={");
            boolean first = true;
            for (Method method : entry.getValue().getClass().getDeclaredMethods()) {
                if (!isJSInterface(method)) {
                    continue;
                }
                if (!first) {
                    js.append(',');
                }
                first = false;
                js.append(method.getName()).append(":function(){return prompt('").append(PROMPT_PREFIX)
                        .append("'+JSON.stringify({obj:'").append(name).append("',func:'").append(method.getName())
                        .append("',args:Array.prototype.slice.call(arguments)}));}");
            }
            js.append("};}");
        }
        return js.toString();
    }

    void injectBridge() {
        if (!jsInterfaces.isEmpty()) {
            evaluateJavascript(bridgeScript(), null);
        }
    }
}
