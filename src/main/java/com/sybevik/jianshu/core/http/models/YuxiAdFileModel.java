package com.sybevik.jianshu.core.http.models;

/**
 * Holds one GifModel in a private field reached through a getter and setter.
 */
public class YuxiAdFileModel{
    private GifModel gif;

    public GifModel getGif() {
        return gif;
    }

    public void setGif(GifModel gif) {
        this.gif = gif;
    }
}
