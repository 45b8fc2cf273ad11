package com.sybevik.jianshu.common.view.safewebview;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of an object given to SafeWebView.addJSInterface as callable from the page's
 * JavaScript. The method takes the WebView first, then the string arguments of the call.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSInterface {
}
