/*
 * Carries one read-mode string, set only by the constructor; no getters.
 */
package com.sybevik.jianshu.core.http.models.article;

public class X5JsReadModeArgs {

    private String readMode;

    public X5JsReadModeArgs(String readMode) {
        this.readMode = readMode;
    }
}
