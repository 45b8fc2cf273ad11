/*
 * Carries whether an article is bookmarked, on top of BaseResponData.
 */
package com.sybevik.jianshu.entity;

public class BookMarkArticleRB extends BaseResponData {
	public boolean is_bookmarked;
}
