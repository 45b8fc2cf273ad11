/*
 * Like state of a comment together with its like count.
 */
package com.sybevik.jianshu.entity;

public class LikeCommentRB extends BaseResponData {
	public boolean is_like;
	public int count;
}
