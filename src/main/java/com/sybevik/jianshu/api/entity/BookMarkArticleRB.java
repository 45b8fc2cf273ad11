/*
 * Response body carrying whether the article is now bookmarked.
 */
package com.sybevik.jianshu.api.entity;

public class BookMarkArticleRB extends BaseResponData{
    /**
     * 是否收藏
     */
    public boolean is_bookmarked;
}
