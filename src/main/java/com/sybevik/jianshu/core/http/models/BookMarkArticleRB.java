/*
 * Response carrying only whether the article is bookmarked.
 */
package com.sybevik.jianshu.core.http.models;

public class BookMarkArticleRB extends ResponseBean {
    public boolean is_bookmarked;
}
