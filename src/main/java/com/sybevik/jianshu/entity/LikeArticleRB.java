/*
 * Like state of an article together with its like count.
 */
package com.sybevik.jianshu.entity;

public class LikeArticleRB extends BaseResponData {
	public int count;
	public boolean is_liked;
}
