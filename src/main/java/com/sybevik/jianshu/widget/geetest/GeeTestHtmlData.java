/*
 * Holds an HTTP status code and an HTML body, which toString prints together.
 */
package com.sybevik.jianshu.widget.geetest;

public class GeeTestHtmlData {

    public int httpCode;

    public String html;

    @Override
    public String toString() {
        return "httpCode: " + httpCode +", html " + html;
    }
}
