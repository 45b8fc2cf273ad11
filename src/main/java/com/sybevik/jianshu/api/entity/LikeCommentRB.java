/*
 * Response giving a comment's liked state and its total like count.
 */
package com.sybevik.jianshu.api.entity;

public class LikeCommentRB extends BaseResponData{

    /**
     * 是否喜欢
     */
    public boolean is_like;
    /**
     * 喜欢总数
     */
    public int count;
}
