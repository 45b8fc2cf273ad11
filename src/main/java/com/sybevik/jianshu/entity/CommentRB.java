/*
 * Comment payload with author, like count, creation time, formatted content and liked flag;
 * created_at is held as an int.
 */
package com.sybevik.jianshu.entity;

public class CommentRB extends BaseResponData {
	private static final long serialVersionUID = 1L;

	public CommonUser user;

	/** 点赞数 */
	public int likes_count;

	/** 评论的创建时间 */
	public int created_at;

	/** 评论内容格式化后的字符串 */
	public String compiled_content;

	/** 当前用户是否喜欢这个评论 */
	public boolean is_liked;

}
