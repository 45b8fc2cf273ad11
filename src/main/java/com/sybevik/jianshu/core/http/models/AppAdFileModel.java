/*
 * Plain data holder that wraps a single GIF model for an app ad file.
 */
package com.sybevik.jianshu.core.http.models;

public class AppAdFileModel {
    private GifModel gif;

    public GifModel getGif() {
        return gif;
    }

    public void setGif(GifModel gif) {
        this.gif = gif;
    }
}
