/*
 * Named category with a url, built either empty or from an id, name and url.
 */
package com.sybevik.jianshu.core.http.models;

public class BookRecommendCategory extends ResponseBean {

    public String name;
    public String url;

    public BookRecommendCategory(long id, String name, String url) {
        this.name = name;
        // Sets the inherited id field directly.
        this.id = id;
        this.url = url;
    }

    public BookRecommendCategory() {
    }
}
