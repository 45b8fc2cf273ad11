package com.sybevik.jianshu.core.http.models.article;

import java.io.Serializable;

/**
 * Arguments of the article page's replaceImageSrc call: an image's URL and the local file that
 * now holds it.
 */
public class X5JsImageArgs implements Serializable {
    public String url;
    public String path;

    public X5JsImageArgs(String url, String path) {
        this.url = url;
        this.path = path;
    }
}
