/*
 * Carries one size string, set only by the constructor; no getters.
 */
package com.sybevik.jianshu.core.http.models.article;

public class X5JsFontSizeArgs {

    private String size;

    public X5JsFontSizeArgs(String size) {
        this.size = size;
    }
}
