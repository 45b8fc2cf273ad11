/*
 * Result of liking a comment: the new like state and the like count.
 */
package com.sybevik.jianshu.core.http.models;

public class LikeCommentRB extends ResponseBean {
    public boolean is_like;
    public int count;
}
