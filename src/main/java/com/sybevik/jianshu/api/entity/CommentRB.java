/*
 * Comment data with author, content, like count and liked flag; created_at is stored as an int
 * here.
 */
package com.sybevik.jianshu.api.entity;

public class CommentRB extends BaseResponData {

	public CommonUser user;

	private static final long serialVersionUID = 1L;
	/**
	 * 评论内容
	 */
	public String compiled_content;
	/**
	 * 评论喜欢数
	 */
	public int likes_count;
	/**
	 * 是否喜欢
	 */
	public boolean is_liked;
	/**
	 * 创建时间
	 */
	public int created_at;

}
